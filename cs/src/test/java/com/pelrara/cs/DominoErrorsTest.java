/*
 * Checks what each DominoOnlyService job gives when a password, token, access right, database,
 * view or host is wrong: read calls give null (or an empty string) and write calls give false,
 * without an exception reaching the test. failure() reduces NotesFactory.createSession to the id
 * of its NotesException, 0 meaning the session opened.
 */
package com.pelrara.cs;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;

/**
 * A wrong password, a wrong token, no access, an unknown database or host: what each job
 * gives then.
 */
public class DominoErrorsTest
{
	@ClassRule
	public static ExternalResource domino = DominoStandIn.rule();

	/**
	 * Returns 0 when the session is created and the NotesException id otherwise.
	 */
	private static int failure(String host, String user, String password)
	{
		try
		{
			NotesFactory.createSession(host, user, password);
			return 0;
		}
		catch (NotesException e)
		{
			return e.id;
		}
	}

	@Test
	public void notesFactoryIds()
	{
		// A wrong password and an unknown user give the same id and an unknown host another; both
		// the hierarchical name and the common name log in.
		assertEquals(4488, failure(DominoStandIn.host, "jdoe", "wrong"));
		assertEquals(4488, failure(DominoStandIn.host, "nobody", "secret"));
		assertEquals(4005, failure("other.example", "jdoe", "secret"));
		assertEquals(0, failure(DominoStandIn.host, "CN=Jane Doe/O=Acme", "secret"));
		assertEquals(0, failure("domino1.acme.example", "Jane Doe", "secret"));
	}

	@Test
	public void wrongPassword()
	{
		// The Basic header carries the wrong password too, so both the Notes API calls and the
		// HTTP calls below fail.
		DominoOnlyService s = DominoStandIn.service(DominoStandIn.cred("CN=Jane Doe/O=Acme", "jdoe", "wrong"));
		assertNull(s.getSessionObject());
		assertNull(s.getCompleteDatabases(""));
		assertNull(s.getDatabases("", null));
		assertNull(s.getQuickPlaceDatabases());
		assertNull(s.getQuickPlaceComponents("QuickPlace/teamroom"));
		assertNull(s.getCompleteQuickPlaceComponents("QuickPlace/teamroom"));
		assertNull(s.getDatabaseViewsWithAliases("discuss.nsf", false, false));
		assertNull("HTTP 401", s.getDatabaseViews("discuss.nsf"));
		assertNull("HTTP 401: version 0", s.getViewInfo("discuss.nsf", "By Category"));
		assertNull(s.getDocumentInfo("discuss.nsf", "All Documents", "D15C0000000000000000000000001001", new String[] {"Subject"}));
		assertNull(s.createDocument("discuss.nsf", new HashMap<String, Object>()));
		assertFalse(s.updateDocument("discuss.nsf", "All Documents", "D15C0000000000000000000000001001", new HashMap<String, Object>()));
		assertFalse(s.deleteDocument("discuss.nsf", "All Documents", "D15C0000000000000000000000001001"));
		assertFalse(s.addACL("discuss.nsf", "CN=Ann Lee/O=Acme", 1, 6));
		assertFalse(s.createDatabase("x.nsf", "X", "discuss6.ntf"));
	}

	@Test
	public void unknownTokenIsAnonymousOverHttp()
	{
		// An unknown token opens no Notes session, yet HTTP calls still run, unauthenticated.
		DominoOnlyService s = DominoStandIn.service(DominoStandIn.tokenCred("LTPA-forged"));
		assertNull(s.getSessionObject());
		assertNull(s.getDatabaseViewsWithAliases("discuss.nsf", false, false));
		// Anonymous may read discuss.nsf over HTTP, not calendar.nsf.
		assertEquals(3, s.getDatabaseViews("discuss.nsf").size());
		// Rows of a database that anonymous users may read come back as usual.
		assertNotNull(s.getViewInfo("discuss.nsf", "All Documents").getRowInfo("1", 10));
		assertNull(s.getViewInfo("calendar.nsf", "Calendar"));
	}

	@Test
	public void noAccess()
	{
		DominoOnlyService ann = DominoStandIn.ann();
		// ann() has no access to calendar.nsf, so every call on it gives null.
		assertNull(ann.getDatabaseViewsWithAliases("calendar.nsf", false, true));
		assertNull(ann.getDatabaseViews("calendar.nsf"));
		assertNull(ann.getViewInfo("calendar.nsf", "Calendar"));
		assertNull(ann.getDocumentInfo("calendar.nsf", "Calendar", "CA1E0000000000000000000000002001", new String[] {"Subject"}));
		assertNull(ann.getQuickPlaceComponents("QuickPlace/teamroom"));
		// The string form of the QuickPlace components gives "" where the array form gives null.
		assertEquals("", ann.getCompleteQuickPlaceComponents("QuickPlace/teamroom"));
		ann.cleanup();
	}

	@Test
	public void unknownDatabaseOrView()
	{
		DominoOnlyService s = DominoStandIn.jane();
		assertNull(s.getDatabaseViewsWithAliases("nosuch.nsf", false, false));
		assertNull("HTTP 404", s.getDatabaseViews("nosuch.nsf"));
		assertNull("HTTP 404: version 0", s.getViewInfo("nosuch.nsf", "All"));
		// An unknown view in a known database fails the same way as an unknown database.
		assertNull("HTTP 404: version 0", s.getViewInfo("discuss.nsf", "No Such View"));
		assertNull(s.getDocumentInfo("nosuch.nsf", "All", "D15C0000000000000000000000001001", new String[] {"Subject"}));
		assertNull(s.createDocument("nosuch.nsf", new HashMap<String, Object>()));
		assertFalse(s.addACL("nosuch.nsf", "CN=Ann Lee/O=Acme", 1, 6));
		assertNull(s.getQuickPlaceComponents("QuickPlace/nosuch"));
		assertEquals("", s.getCompleteQuickPlaceComponents("QuickPlace/nosuch"));
		s.cleanup();
	}

	@Test
	public void unknownHostHasNoSession()
	{
		CSCredentials cred = DominoStandIn.cred("CN=Jane Doe/O=Acme", "jdoe", "secret");
		// A host that is not DominoStandIn's gives a service without a session, and its calls
		// return null.
		DominoOnlyService s = (DominoOnlyService)CSFactory.getService(cred, CSFactory.DOMINO_SERVICE, "other.example", DominoStandIn.settings());
		assertNull(s.getCompleteDatabases(""));
		assertNull(s.getDocumentInfo("discuss.nsf", "All Documents", "D15C0000000000000000000000001001", new String[] {"Subject"}));
	}
}
