package com.pelrara.cs;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import com.pelrara.stubs.domino.NotesObjects;

/**
 * QuickPlace error paths (an unknown place, a refused request, a server that does not answer),
 * the port settings and the release of a QPService.
 */
public class QPServiceErrorsTest
{
	/** Each test starts from the data set. */
	@Rule
	public ExternalResource domino = DominoStandIn.rule();

	@Test
	public void unknownPlace()
	{
		QPService s = DominoStandIn.qpJane();
		assertNull(s.getMemberAccess("nosuch", null));
		assertNull(s.getMemberAccess("teamroom", "nosuch.nsf"));
		assertFalse(s.updateMetaData("nosuch", "T", null));
		assertFalse(s.lockPlace("nosuch", "x"));
		assertFalse(s.removePlace("nosuch", true));
		assertFalse(s.addMember("nosuch", null, "jsmith", QPService.CSQP_Authors));
		assertFalse(s.addMember("teamroom", "nosuch.nsf", "jsmith", QPService.CSQP_Authors));
		// the missing view gave an empty table of contents instead of null.
		assertNull(s.getRoomStructure("nosuch", null));
	}

	@Test
	public void refusedRequests()
	{
		QPService john = QPServiceTest.john();
		assertFalse("an author", john.lockPlace("teamroom", "x"));
		assertFalse(john.removePlace("teamroom", true));
		assertFalse(john.addMember("teamroom", null, "alee", QPService.CSQP_Managers));
		assertFalse(john.updateMetaData("teamroom", "Mine", null));
		assertNull("no access to sales", john.getMemberAccess("sales", null));
		assertNull(john.getRoomStructure("sales", null));

		// a failed creation wrote its metadata into the existing place.
		QPService jane = DominoStandIn.qpJane();
		HashMap<String, String> meta = new HashMap<String, String>(Map.of("owner", "jdoe"));
		assertNull(jane.createPlace("teamroom", null, null, meta));
		assertNull(jane.createPlace("x", "No Such Type", null, null));
		assertNull(((Map<?, ?>)jane.getPlacesForMember(null).get("teamroom")).get("owner"));

		// the form's refusal was reported as a created place.
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("QPName", "sales");
		assertNull(jane.create(ht));
		assertEquals("Sales", ((Map<?, ?>)jane.getPlacesForMember(null).get("sales")).get("title"));

		QPService wrong = DominoStandIn.qp(DominoStandIn.cred("CN=Jane Doe/O=Acme", "jdoe", "wrong"), null);
		assertNull("HTTP 401", wrong.getPlaces());
		assertNull(wrong.getPlacesForMember(null));
	}

	@Test
	public void serverNotAnswering() throws Exception
	{
		int port;
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		QPService s = DominoStandIn.qp(DominoStandIn.cred("CN=Jane Doe/O=Acme", "jdoe", "secret"), "127.0.0.1:" + port);
		assertNull(s.getPlacesForMember(null));
		assertNull(s.search("meeting", 0, 10, null));
		assertNull(s.getPlaces());
		assertFalse(s.doesPlaceExist());
		assertNull(s.getPlaceTypes());
		assertNull(s.createPlace("p", null, null, null));
		assertNull(s.getMemberAccess("teamroom", null));
		assertFalse(s.addGroup("teamroom", null, "Team", QPService.CSQP_Readers));
		assertFalse(s.unlockPlace("teamroom"));
		assertNull(s.getRoomStructure("teamroom", null));
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("QPName", "p");
		assertNull(s.create(ht));
	}

	@Test
	public void portKeyReachesTheRoomViews()
	{
		// with the port in its own key, the table of contents was read on port 80.
		CSCredentials cred = DominoStandIn.cred("CN=Ann Lee/O=Acme", "alee", "secret");
		QPService s = (QPService)CSFactory.getService(cred, CSFactory.QUICKPLACE_SERVICE, "127.0.0.1",
			DominoStandIn.qpSettings("127.0.0.1", DominoStandIn.server.getPort()));
		assertTrue(s.doesPlaceExist("sales"));
		assertEquals(1, ((java.util.Vector<?>)s.getRoomStructure("sales", null).get("sales/main.nsf")).size());
	}

	@Test
	public void cleanupReleasesTheNotesSession()
	{
		QPService s = DominoStandIn.qpJane();
		int sessions = NotesObjects.openSessions();
		assertEquals(2, s.getQuickPlaceDatabases().length);
		assertEquals(sessions + 1, NotesObjects.openSessions());
		// QPService.cleanup() did not call DominoOnlyService.cleanup().
		s.cleanup();
		assertEquals(sessions, NotesObjects.openSessions());
	}
}
