package com.pelrara.cs.example;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tags and the credentials on JSP pages in Tomcat, with the library deployed in the web
 * application; each application has its own settings.
 */
public class TagsTest
{
	static final String IE4 = "Mozilla/4.0 (compatible; MSIE 4.01; Windows 98)";
	static final String IE6 = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)";
	static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception
	{
		tomcat = ExampleServer.newTomcat(0);
		deploy("/plain");
		deploy("/custom", "CS_SERVER_CUSTOM_CRED.enabled", "true", "CS_SERVER_CUSTOM_CRED.useridAttrib", "X-User",
			"CS_SERVER_CUSTOM_CRED.ssoTokenAttrib", "MySSO");
		deploy("/customcookie", "CS_SERVER_CUSTOM_CRED.enabled", "true", "CS_SERVER_CUSTOM_CRED.useridAttribSource", "cookie",
			"CS_SERVER_CUSTOM_CRED.useridAttrib", "UserDN", "CS_SERVER_CUSTOM_CRED.ssoTokenAttribSource", "header",
			"CS_SERVER_CUSTOM_CRED.ssoTokenAttrib", "X-SSO");
		deploy("/st", "CS_SERVER_SAMETIME.enabled", "true", "CS_SERVER_SAMETIME_1.port", "8088");
		tomcat.start();
	}

	/**
	 * The test pages at the path, with the library's settings, the portal extension off and the
	 * given changes.
	 */
	static void deploy(String path, String... changes) throws Exception
	{
		Properties settings = ExampleServer.librarySettings();
		settings.setProperty("CS_SERVER_WEBSPHERE_PORTAL_EXTEND", "false");
		settings.setProperty("CS_SERVER_DOMINO_DIRECTORY.enabled", "false");
		settings.setProperty("CS_SERVER_SAMETIME.enabled", "false");
		for (int i = 0; i < changes.length; i += 2)
			settings.setProperty(changes[i], changes[i + 1]);
		ExampleServer.deploy(tomcat, path, new File(TagsTest.class.getResource("/pages").toURI()), settings);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
	}

	static String get(String path, String[] session, String... headers) throws Exception
	{
		return get(tomcat, path, session, headers);
	}

	/**
	 * GETs the page of that Tomcat with the headers (name, value pairs; "Cookie" for cookies; a
	 * null value sends none); the session is kept in the cookie holder when one is given.
	 */
	static String get(Tomcat tomcat, String path, String[] session, String... headers) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path).openConnection();
		String cookie = session != null ? session[0] : null;
		for (int i = 0; i < headers.length; i += 2)
		{
			if (headers[i].equals("Cookie") && cookie != null)
				cookie = cookie + "; " + headers[i + 1];
			else if (headers[i].equals("Cookie"))
				cookie = headers[i + 1];
			else if (headers[i + 1] != null)
				c.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		assertEquals(200, c.getResponseCode());
		String set = c.getHeaderField("Set-Cookie");
		if (session != null && set != null)
			session[0] = set.substring(0, set.indexOf(';'));
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	static String basic(String user, String password)
	{
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void menuOnAPage() throws Exception
	{
		String page = get("/plain/menu.jsp?doc=Plan%20'27", null);
		assertTrue(page, page.contains("<script type=\"text/javascript\" language=\"Javascript\" src=\"/plain/menu/menu_service.js\"></script>"));
		assertTrue(page.contains("var menuService_AppletCodebase =\"/plain/menu\";"));
		assertTrue(page.contains("window.ctx = new WPSMenuContext();"));
		assertTrue(page.contains("var actions = new WPSMenu('Actions');"));
		assertTrue(page.contains("window.ctx.addMenu(actions);"));
		assertTrue(page.contains("actions.addMenuItem(\"Open\",\"openIt\");"));
		assertTrue(page.contains("actions.addMenuItem(\"Chat\",\"chat\",\"isOnline()\");"));
		assertFalse(page.contains("Hidden"));
		assertTrue(page.contains("\"ctx.doc = 'Plan \\u002727';ctx.showMenu('Actions', event);menuService_scrollback();\""));
		// the applet is written once per page, by the menu context or the person tag
		assertEquals(1, page.split("menuService_writeApplet\\(", -1).length - 1);

		// a pooled tag handler must not keep the previous request's value
		page = get("/plain/menu.jsp?doc=", null);
		assertTrue(page, page.contains("\"ctx.doc = '';ctx.showMenu('Actions', event);"));
	}

	@Test
	public void peopleInitWritesVariablesStringsAndScripts() throws Exception
	{
		String page = get("/plain/people.jsp", null, "User-Agent", IE6);
		assertTrue(page, page.contains("var peopleInitTagContext = \"/plain\";"));
		assertTrue(page.contains("var personTagDataIslandURI = \"/plain/dynamicpersontag\";"));
		assertTrue(page.contains("var isSametimeEnabled = false;"));
		assertTrue(page.contains("var isDiscoverEnabled = true;"));
		assertTrue(page.contains("var isWPSEnabled = false;"));
		assertTrue(page.contains("var personMenuItem_chat = \"Chat\";"));
		assertTrue(page.contains("var pa_addtostlist_defaultGroup = \"Work\";"));
		assertEquals(17, page.split("\n(var )?(personMenuItem_|pa_addtostlist_)").length - 1);
		assertTrue(page.contains("src=\"/plain/peopleawareness/context_ie.js\""));
		assertTrue(get("/plain/people.jsp", null).contains("src=\"/plain/peopleawareness/context_ns6.js\""));
	}

	@Test
	public void personTagsWriteMenuItems() throws Exception
	{
		String page = get("/plain/people.jsp", null);
		assertTrue(page, page.contains("personMenuItems[\"Jane Doe\"] = new Object();"));
		assertTrue(page.contains("personMenuItems[\"Jane Doe\"].emailaddress = \"\";"));
		assertTrue(page.contains("writeSametimeLink(\"Jane Doe\",\"Jane Doe\",true,\"OfflineLink:yes\");"));
		assertTrue(page.contains("personMenuItems[\"CN=John Smith/O=Acme\"] = new Object();"));
		assertTrue(page.contains("writeSametimeLink(\"CN=John Smith/O=Acme\",\"John\",true,\"OfflineLink:yes\");"));
		// an empty value (the reused handler kept John's): the body
		assertTrue(page.contains("writeSametimeLink(\"Ann Lee\",\"Ann Lee\",true,\"OfflineLink:yes\");"));
		// dataOnly: the menu items, no link; quotes escaped
		assertTrue(page.contains("personMenuItems[\"Pat \\\"PJ\\\" O\\'Neil\"] = new Object();"));
		assertFalse(page.contains("writeSametimeLink(\"Pat"));
		assertFalse(page.contains("writeSTLinksApplet"));
	}

	@Test
	public void peopleEndWritesTheAppletLoginForABrowserThatCanChat() throws Exception
	{
		String page = get("/st/peopleend.jsp", null, "User-Agent", IE6);
		assertTrue(page, page.contains("writeSTLinksApplet(\"jdoe\", \"k123\", false);"));
		assertTrue(page.contains("/sametime/stlinks/stlinks.js"));
		page = get("/st/peopleend.jsp", null, "User-Agent", IE4);
		assertFalse(page, page.contains("writeSTLinksApplet"));
		assertFalse(page.contains("stlinks"));
	}

	@Test
	public void credentialsFromBasicAuthenticationKeptInTheSession() throws Exception
	{
		String[] session = {null};
		String page = get("/plain/cred.jsp", session, "Authorization", basic("jdoe", "secret"));
		assertTrue(page, page.contains("user=jdoe;login=jdoe;cn=jdoe;password=secret;token=null;auth=true;session=true"));
		// the next request of the session needs no header
		page = get("/plain/cred.jsp", session);
		assertTrue(page, page.contains("user=jdoe;login=jdoe;"));
		page = get("/plain/cred.jsp?u=jsmith", null);
		assertTrue(page, page.contains("named=jsmith/jsmith"));
	}

	@Test
	public void credentialsFromTheLtpaCookie() throws Exception
	{
		String page = get("/plain/cred.jsp", null, "Cookie", "LtpaToken=abc123");
		assertTrue(page, page.contains("user=null;login=null;cn=null;password=null;token=LtpaToken=abc123;auth=false;session=true"));
	}

	@Test
	public void credentialsFromCustomHeadersAndCookies() throws Exception
	{
		String page = get("/custom/cred.jsp", null, "X-User", "Jane Doe/Sales/Acme", "Cookie", "MySSO=s1");
		assertTrue(page, page.contains("user=CN=Jane Doe,OU=Sales,O=Acme;"));
		assertTrue(page.contains("token=MySSO=s1;"));
		page = get("/customcookie/cred.jsp", null, "Cookie", "UserDN=cn=alee/o=Acme", "X-SSO", "s2");
		assertTrue(page, page.contains("user=cn=alee/o=Acme;"));
		assertTrue(page.contains("token=X-SSO=s2;"));
	}
}
