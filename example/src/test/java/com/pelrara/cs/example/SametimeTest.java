package com.pelrara.cs.example;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelrara.sametime.server.CommunityServer;
import com.pelrara.stubs.directory.DirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Sametime on, against the community stand-in: STUtil, the people tags and the Sametime service
 * on JSP pages in Tomcat. Each application has its own server application (STUtil's static).
 */
public class SametimeTest
{
	static final String IE4 = TagsTest.IE4;
	static final String IE6 = TagsTest.IE6;
	static final String TOKEN = "[0-9a-f]{24}";
	static Tomcat tomcat;
	static CommunityServer community;
	static int downPort;
	static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void start() throws Exception
	{
		community = CommunityServer.start(0);
		try (ServerSocket s = new ServerSocket(0))
		{
			downPort = s.getLocalPort();
		}
		tomcat = ExampleServer.newTomcat(0);
		deploy("/st", community.getPort(), "CS_SERVER_SAMETIME_1.dnAuthorSeparator", ",");
		directory = DirectoryServer.start(0);
		deploy("/stim", community.getPort(), "CS_SERVER_DOMINO_DIRECTORY_1.port", Integer.toString(directory.getListenPort()));
		deploy("/stdown", downPort, "CS_SERVER_SAMETIME_1.reconnect", "1", "CS_SERVER_SAMETIME_1.timeout", "2");
		tomcat.start();
	}

	static void deploy(String path, int serverappPort, String... changes) throws Exception
	{
		Properties settings = ExampleServer.librarySettings();
		settings.setProperty("CS_SERVER_WEBSPHERE_PORTAL_EXTEND", "false");
		settings.setProperty("CS_SERVER_SAMETIME_1.serverappPort", Integer.toString(serverappPort));
		settings.setProperty("CS_SERVER_SAMETIME_1.timeout", "5");
		for (int i = 0; i < changes.length; i += 2)
			settings.setProperty(changes[i], changes[i + 1]);
		ExampleServer.deploy(tomcat, path, new File(SametimeTest.class.getResource("/pages").toURI()), settings);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
		community.stop();
		directory.shutDown(true);
	}

	/**
	 * GETs the page as the user (null: nobody) with the browser; the session is kept in the
	 * cookie holder when one is given.
	 */
	static String get(String path, String user, String agent, String[] session) throws Exception
	{
		return TagsTest.get(tomcat, path, session, "Authorization", user != null ? TagsTest.basic(user, "secret") : null, "User-Agent", agent);
	}

	/**
	 * STUtil.getSTUserInfo at the path with the names (dn, login, cn, ltpa) and Sametime settings
	 * ("key=value", ...) besides the host and the path's server-application port.
	 */
	static String stutil(String path, String[] session, String dn, String login, String cn, String ltpa, String... settings) throws Exception
	{
		StringBuilder q = new StringBuilder(path).append("/stutil.jsp?set=hostname%3D127.0.0.1&set=serverappPort%3D")
			.append(path.equals("/stdown") ? downPort : community.getPort());
		String[] names = {"dn", dn, "login", login, "cn", cn, "ltpa", ltpa};
		for (int i = 0; i < names.length; i += 2)
			if (names[i + 1] != null)
				q.append('&').append(names[i]).append('=').append(URLEncoder.encode(names[i + 1], "UTF-8"));
		for (String s : settings)
			q.append("&set=").append(URLEncoder.encode(s, "UTF-8"));
		return get(q.toString(), null, null, session);
	}

	@Test
	public void userInfoForAKnownUserWithEachNameFormat() throws Exception
	{
		String jane = "\\[CN=Jane Doe/O=Acme, " + TOKEN + ", true\\] cached=true";
		String[] session = {null};
		String page = stutil("/st", session, "cn=Jane Doe,o=Acme", "jdoe", "Jane Doe", null, "nameFormatForResolve=cn");
		assertTrue(page, page.matches(jane));
		// kept in the session: the next call there gives the same, whatever the names
		assertEquals(page, stutil("/st", session, "cn=Ann Lee,o=Acme", "alee", "Ann Lee", null, "nameFormatForResolve=cn"));
		page = stutil("/st", null, "cn=Jane Doe,o=Acme", "nobody", "Nobody", null, "nameFormatForResolve=dn", "dnNameSeparator=/");
		assertTrue(page, page.matches(jane));
		page = stutil("/st", null, "cn=Nobody,o=Acme", "jdoe", "Nobody", null, "nameFormatForResolve=loginName");
		assertTrue(page, page.matches(jane));
		// no format: the first of cn, dn, login name
		page = stutil("/st", null, "cn=Jane Doe,o=Acme", "nobody", "", null);
		assertTrue(page, page.matches(jane));
		// the LTPA token as the key; with a format the name still comes from the community
		page = stutil("/st", null, "cn=Jane Doe,o=Acme", "jdoe", "Jane Doe", "LtpaToken=abc", "useLTPAToken=true");
		assertEquals("[cn=Jane Doe,o=Acme, LtpaToken=abc, true] cached=true", page);
		page = stutil("/st", null, "cn=Jane Doe,o=Acme", "jdoe", "Jane Doe", "LtpaToken=abc", "useLTPAToken=true", "nameFormatForResolve=cn");
		assertEquals("[CN=Jane Doe/O=Acme, LtpaToken=abc, true] cached=true", page);
	}

	/** "IM" server versions: the e-mail address from the directory is the login name, the Sametime token the key. */
	@Test
	public void imVersionsLogInWithTheEmailAddress() throws Exception
	{
		String page = stutil("/stim", null, "cn=Jane Doe,o=Acme", "jdoe", "Jane Doe", null, "version=IM 7.0");
		assertTrue(page, page.matches("\\[jane.doe@acme.example, " + TOKEN + ", true\\] cached=true"));
	}

	@Test
	public void unknownNamesAndSeveralMatches() throws Exception
	{
		assertEquals("[cn=Nobody,o=Acme, null, true] cached=true", stutil("/st", null, "cn=Nobody,o=Acme", "nobody", "Nobody", null));
		// "Pat": Pat Brown and Pat Green; the one with the user's DN wins
		String page = stutil("/st", null, "cn=Pat Green,ou=Sales,o=Acme", "pgreen", "Pat", null, "nameFormatForResolve=cn");
		assertTrue(page, page.matches("\\[CN=Pat Green/OU=Sales/O=Acme, " + TOKEN + ", true\\] cached=true"));
		assertEquals("[cn=Pat White,o=Acme, null, true] cached=true",
			stutil("/st", null, "cn=Pat White,o=Acme", "pwhite", "Pat", null, "nameFormatForResolve=cn"));
	}

	@Test
	public void serverNotAnsweringThenTheReloginTimer() throws Exception
	{
		String[] settings = {"reconnect=1", "timeout=2"};
		assertEquals("[cn=Jane Doe,o=Acme, null, true] cached=true", stutil("/stdown", null, "cn=Jane Doe,o=Acme", "jdoe", "Jane Doe", null, settings));
		CommunityServer late = CommunityServer.start(downPort);
		try
		{
			String page = "";
			for (long end = System.currentTimeMillis() + 10000; !page.contains("CN=") && System.currentTimeMillis() < end; Thread.sleep(200))
				page = stutil("/stdown", null, "cn=Jane Doe,o=Acme", "jdoe", "Jane Doe", null, settings);
			assertTrue(page, page.matches("\\[CN=Jane Doe/O=Acme, " + TOKEN + ", true\\] cached=true"));
		}
		finally
		{
			late.stop();
		}
	}

	@Test
	public void peopleInitWritesTheSTLinksSetUpAndPeopleEndTheAppletLogin() throws Exception
	{
		String page = get("/st/stpeople.jsp", "jdoe", IE6, null);
		assertTrue(page, page.contains("<link rel=\"stylesheet\" href=\"http://127.0.0.1:8088/sametime/stlinks/stlinks.css\" type=\"text/css\" />"));
		assertTrue(page.contains("src=\"http://127.0.0.1:8088/sametime/stlinks/stlinks.js\"></script>"));
		assertTrue(page.contains("var pacSTServerName = '127.0.0.1';\nvar pacSTServerVersion = '2.5';\nvar pacSTServerHTMLPort = '8088';\n"
			+ "var pacSTServerProtocol = 'http';\nvar pacSTServerFullURL = 'http://127.0.0.1:8088';"));
		assertTrue(page.contains("setSTLinksNSCodeBase(\"st/sametime/stlinks\");"));
		assertTrue(page.contains("setSTLinksURL(\"http://127.0.0.1:8088/sametime/stlinks\", \""));
		assertTrue(page, page.matches("(?s).*attributes=CN=Jane Doe/O=Acme\\|" + TOKEN + "\\|true\\|127.0.0.1\n.*"));
		assertTrue(page.matches("(?s).*writeSTLinksApplet\\(\"CN=Jane Doe/O=Acme\", \"" + TOKEN + "\", true\\);.*"));

		// the pooled handler must not hand on the previous request's user and key
		page = get("/st/stpeople.jsp", "jsmith", IE6, null);
		assertTrue(page, page.contains("attributes=CN=John Smith/O=Acme|"));
		assertTrue(page.contains("writeSTLinksApplet(\"CN=John Smith/O=Acme\""));

		// a browser that cannot chat: no STLinks set-up, no applet login
		page = get("/st/stpeople.jsp", "alee", IE4, null);
		assertFalse(page, page.contains("stlinks"));
		assertFalse(page.contains("pacSTServer"));
		assertFalse(page.contains("writeSTLinksApplet"));
	}

	@Test
	public void sametimeServiceSettingsAndNameConversions() throws Exception
	{
		String page = get("/st/stnames.jsp?n=cn%3DJane%20Doe,o%3DAcme", null, null, null);
		assertTrue(page, page.startsWith("server=127.0.0.1;url=http://127.0.0.1:8088;port=8088;app=" + community.getPort()
			+ ";version=2.5;timeout=5;reconnect=30;sep=/;author=,;init=com.pelrara.cs.stserverapp.STUtil\n"));
		assertTrue(page.endsWith("login=cn=Jane Doe/o=Acme;author=cn=Jane Doe,o=Acme;dot=cn=Jane Doe.o=Acme"));
		page = get("/st/stnames.jsp?n=CN%3DJane%20Doe/O%3DAcme", null, null, null);
		assertTrue(page, page.endsWith("login=CN=Jane Doe/O=Acme;author=CN=Jane Doe,O=Acme;dot=CN=Jane Doe.O=Acme"));
		page = get("/st/stnames.jsp?n=jdoe", null, null, null);
		assertTrue(page, page.endsWith("login=jdoe;author=jdoe;dot=jdoe"));
	}
}
