package com.pelrara.cs.example;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelrara.stubs.directory.DirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import com.pelrara.stubs.kds.DiscoveryServer;

/**
 * The person tag and PeopleService with a Discovery Server (the in-process stand-in) enabled in
 * the application's settings.
 */
public class DiscoveryTest
{
	static Tomcat tomcat;
	static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void start() throws Exception
	{
		// The fixed port 8091 must match the port setting given to /ds20 and the links the tests
		// expect; change all three together.
		DiscoveryServer.start("http", "127.0.0.1:8091", "2.0");
		// Must come before the deploy calls, because deploy reads this directory's listen port.
		directory = DirectoryServer.start(0);
		tomcat = ExampleServer.newTomcat(0);
		deploy("/ds20", "CS_SERVER_DISCOVERY_SERVER_1.port", "8091", "CS_SERVER_PERSONTAG.enabled", "true");
		// The expected /ds11 links carry this hostname with no port, unlike the /ds20 links, which
		// keep :8091.
		deploy("/ds11", "CS_SERVER_DISCOVERY_SERVER_1.hostname", "ds11.example.com", "CS_SERVER_DISCOVERY_SERVER_1.version", "1.1");
		tomcat.start();
	}

	static void deploy(String path, String... changes) throws Exception
	{
		Properties settings = ExampleServer.librarySettings();
		settings.setProperty("CS_SERVER_WEBSPHERE_PORTAL_EXTEND", "false");
		settings.setProperty("CS_SERVER_DISCOVERY_SERVER.enabled", "true");
		settings.setProperty("CS_SERVER_DOMINO_DIRECTORY_1.port", Integer.toString(directory.getListenPort()));
		// changes is read as name, value pairs; an odd count makes changes[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < changes.length; i += 2)
			settings.setProperty(changes[i], changes[i + 1]);
		ExampleServer.deploy(tomcat, path, new File(DiscoveryTest.class.getResource("/pages").toURI()), settings);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
		directory.shutDown(true);
	}

	static String get(String path) throws Exception
	{
		// Every request from this helper logs in as jdoe with password "secret".
		return TagsTest.get(tomcat, path, null, "Authorization", TagsTest.basic("jdoe", "secret"));
	}

	/** The 2.0 profile link goes to the Discovery Server's port, as the documents link. */
	@Test
	public void personTagsWriteProfileAndDocumentsLinks() throws Exception
	{
		String page = get("/ds20/people.jsp");
		assertTrue(page, page.contains("var isDiscoverEnabled = true;"));
		assertTrue(page.contains("personMenuItems[\"Jane Doe\"].profile = \"http://127.0.0.1:8091/people.nsf/(lookupview)/Jane Doe\";"));
		assertTrue(page.contains("personMenuItems[\"Jane Doe\"].documents = \"http://127.0.0.1:8091/kmap.htm\";"));
		assertTrue(page.contains("personMenuItems[\"CN=John Smith/O=Acme\"].profile = \"http://127.0.0.1:8091/people.nsf/(lookupview)/John Smith\";"));
		// The same page under /ds11 shows how the hostname and version settings change the links.
		page = get("/ds11/people.jsp");
		assertTrue(page, page.contains("personMenuItems[\"Jane Doe\"].profile = \"http://ds11.example.com/people.nsf/(lookupview)/Jane Doe\";"));
		assertTrue(page.contains("personMenuItems[\"Jane Doe\"].documents = \"http://ds11.example.com/kmap.htm\";"));
	}

	/** Directory values with the Discovery Server's; job title and profile URL among them. */
	@Test
	public void personInfoFromTheDiscoveryServer() throws Exception
	{
		// URL-encoding turns the space into "+", so the page receives p as "Jane Doe".
		String page = get("/ds20/personinfo.jsp?p=" + URLEncoder.encode("Jane Doe", "UTF-8"));
		assertEquals("{department=Sales, dn=cn=Jane Doe,o=Acme, dominomailfile=mail/jdoe.nsf, dominomailserver=mail1.acme.example, "
			+ "dominoname=Jane Doe/Acme, email=jane.doe@acme.example, jobtitle=Sales Manager, location=Boston, "
			+ "profileurl=http://127.0.0.1:8091/people.nsf/(lookupview)/Jane Doe, "
			+ "summary=Leads the eastern sales region and the yearly customer plan.}", page.trim());
		// without a login there is no Discovery Server session to search: the directory's values
		page = TagsTest.get(tomcat, "/ds20/personinfo.jsp?p=" + URLEncoder.encode("Jane Doe", "UTF-8"), null);
		// The anonymous result keeps only the directory fields; department, jobtitle, location,
		// profileurl and summary are all missing.
		assertEquals("{dn=cn=Jane Doe,o=Acme, dominomailfile=mail/jdoe.nsf, dominomailserver=mail1.acme.example, "
			+ "dominoname=Jane Doe/Acme, email=jane.doe@acme.example}", page.trim());
	}
}
