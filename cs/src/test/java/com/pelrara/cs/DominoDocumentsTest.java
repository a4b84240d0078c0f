/*
 * Covers document and database writes through DominoOnlyService: reading chosen items of a
 * document, create, update and delete, author and manager rights, a database made from a template,
 * and open and edit URLs that can be checked against the HTTP server. Tests here change
 * DominoData, so freshData resets it before and after each test and no test sees another's
 * documents or ACL entries. Each test gets its service from a DominoStandIn helper and releases it
 * with cleanup().
 */
package com.pelrara.cs;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import com.pelrara.stubs.domino.DominoData;

/**
 * Documents, ACL entries, a database from a template (Notes API) and the open/edit links
 * (HTTP, validated by the server answering).
 */
public class DominoDocumentsTest
{
	/**
	 * john() may not change or delete this document but may change BUILD, as
	 * anAuthorChangesOnlyOwnDocuments shows.
	 */
	private static final String WELCOME = "D15C0000000000000000000000001001";
	private static final String BUILD = "D15C0000000000000000000000001002";

	@ClassRule
	public static ExternalResource domino = DominoStandIn.rule();

	/**
	 * Runs both before and after each test, so even a failing test leaves unchanged data behind.
	 */
	@Before
	@After
	public void freshData()
	{
		DominoData.reset();
	}

	@Test
	public void documentInfoHoldsTheAskedItemsItHas()
	{
		DominoOnlyService s = DominoStandIn.john();
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("Subject", "Build server moved");
		expected.put("Category", "Projects");
		// Items the document lacks, like NoSuchItem, are left out of the map instead of mapping to
		// null; an unknown UNID gives null for the whole call.
		assertEquals(expected, s.getDocumentInfo("discuss.nsf", "All Documents", BUILD, new String[] {"Subject", "Category", "NoSuchItem"}));
		assertNull(s.getDocumentInfo("discuss.nsf", "All Documents", "D15C0000000000000000000000009999", new String[] {"Subject"}));
		s.cleanup();
	}

	@Test
	public void createUpdateDelete()
	{
		DominoOnlyService s = DominoStandIn.jane();
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("Form", "MainTopic");
		fields.put("Subject", "New topic");
		fields.put("Category", "General");
		fields.put("From", "CN=Jane Doe/O=Acme");
		// createDocument returns the new document's 32-character UNID, or null when the caller may
		// not create, as addACLNeedsAManager shows.
		String unid = s.createDocument("discuss.nsf", fields);
		assertNotNull(unid);
		assertEquals(32, unid.length());
		assertEquals("New topic", s.getDocumentInfo("discuss.nsf", "All Documents", unid, new String[] {"Subject"}).get("Subject"));

		HashMap<String, Object> change = new HashMap<String, Object>();
		change.put("Subject", "Changed topic");
		assertTrue(s.updateDocument("discuss.nsf", "All Documents", unid, change));
		assertEquals("Changed topic", s.getDocumentInfo("discuss.nsf", "All Documents", unid, new String[] {"Subject"}).get("Subject"));

		assertTrue(s.deleteDocument("discuss.nsf", "All Documents", unid));
		assertNull(s.getDocumentInfo("discuss.nsf", "All Documents", unid, new String[] {"Subject"}));
		// A second delete of the same UNID returns false, so the result tells whether a document
		// was removed.
		assertFalse(s.deleteDocument("discuss.nsf", "All Documents", unid));
		s.cleanup();
	}

	@Test
	public void anAuthorChangesOnlyOwnDocuments()
	{
		DominoOnlyService s = DominoStandIn.john();
		HashMap<String, Object> change = new HashMap<String, Object>();
		change.put("Subject", "Mine now");
		// The same change is refused on WELCOME and accepted on BUILD for the same user.
		assertFalse(s.updateDocument("discuss.nsf", "All Documents", WELCOME, change));
		assertTrue(s.updateDocument("discuss.nsf", "All Documents", BUILD, change));
		assertFalse(s.deleteDocument("discuss.nsf", "All Documents", WELCOME));
		s.cleanup();
	}

	@Test
	public void documentCallsWorkAgainAfterCleanup()
	{
		// the document helper kept across cleanup() used the recycled session.
		DominoOnlyService s = DominoStandIn.john();
		String[] subject = {"Subject"};
		assertNotNull(s.getDocumentInfo("discuss.nsf", "All Documents", BUILD, subject));
		s.cleanup();
		// The call made after cleanup() still finds the document, so the service can be used again
		// once cleaned up.
		assertNotNull(s.getDocumentInfo("discuss.nsf", "All Documents", BUILD, subject));
		// (DominoService.cleanup() cannot run twice: its directory services are gone.)
	}

	@Test
	public void addACLNeedsAManager()
	{
		DominoOnlyService ann = DominoStandIn.ann();
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("Form", "MainTopic");
		fields.put("Subject", "From Ann");
		// With ann() only a reader, createDocument returns null.
		assertNull("Ann is only a reader (-Default-)", ann.createDocument("discuss.nsf", fields));

		// john() is refused and jane() succeeds in adding the same entry; afterwards ann() can
		// create the document she could not before.
		assertFalse(DominoStandIn.john().addACL("discuss.nsf", "CN=Ann Lee/O=Acme", 1, 3));
		assertTrue(DominoStandIn.jane().addACL("discuss.nsf", "CN=Ann Lee/O=Acme", 1, 3));
		assertNotNull(ann.createDocument("discuss.nsf", fields));
		ann.cleanup();
	}

	@Test
	public void createDatabaseFromATemplate()
	{
		DominoOnlyService s = DominoStandIn.jane();
		assertTrue(s.createDatabase("projects.nsf", "Projects", "discuss6.ntf"));
		// The new database is found by its template's title, "Discussion Template", not by a file
		// name.
		assertArrayEquals(new String[] {"projects.nsf|Projects"}, s.getCompleteDatabases("Discussion Template"));
		Map<String, String> views = new HashMap<String, String>();
		views.put("All Documents", "AllDocs");
		assertEquals(views, s.getDatabaseViewsWithAliases("projects.nsf", false, false));
		// createDatabase returns false both when the file exists and when the template is not
		// found.
		assertFalse("exists", s.createDatabase("projects.nsf", "Projects", "discuss6.ntf"));
		assertFalse("no template", s.createDatabase("other.nsf", "Other", "nosuch.ntf"));
		s.cleanup();
	}

	@Test
	public void openAndEditLinks() throws Exception
	{
		DominoOnlyService s = DominoStandIn.jane();
		// The expected URLs are built from the host, database path, view alias and UNID.
		String base = "http://" + DominoStandIn.host + "/discuss.nsf/AllDocs/" + WELCOME;
		// With false the URL is built without asking the server; the open URL adds
		// "?OpenDocument&charset=UTF-8", the edit URL only "?EditDocument".
		assertEquals(base + "?OpenDocument&charset=UTF-8", s.getOpenURL("discuss.nsf", "AllDocs", WELCOME, false));
		assertEquals(base + "?EditDocument", s.getEditURL("discuss.nsf", "AllDocs", WELCOME, false));
		// Validated: the URL comes back when the server answers, whatever the status (the check
		// has no credentials, so a protected database answers 401).
		assertEquals("http://" + DominoStandIn.host + "/calendar.nsf/Calendar/CA1E0000000000000000000000002001?OpenDocument&charset=UTF-8",
			s.getOpenURL("calendar.nsf", "Calendar", "CA1E0000000000000000000000002001", true));
		assertEquals(base + "?EditDocument", s.getEditURL("discuss.nsf", "AllDocs", WELCOME, true));
		s.cleanup();
		// null when nothing answers at the host
		int closed;
		// Takes a free port and closes its socket at once, so no listener is left there for the
		// validated calls.
		try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
		s = (DominoOnlyService)CSFactory.getService(DominoStandIn.cred("CN=Jane Doe/O=Acme", "jdoe", "secret"), CSFactory.DOMINO_SERVICE, "127.0.0.1:" + closed, DominoStandIn.settings());
		// With validation on and no server answering, both calls return null.
		assertNull(s.getOpenURL("discuss.nsf", "AllDocs", WELCOME, true));
		assertNull(s.getEditURL("discuss.nsf", "AllDocs", WELCOME, true));
		s.cleanup();
	}
}
