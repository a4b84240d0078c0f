/*
 * Starts an in-memory LDAP directory on a free port and one Tomcat that serves the test pages at
 * /dir, with the portal extension off and the library's directory port setting pointed at that
 * directory. Tests fetch JSP pages with Basic credentials and check the rendered text. A log
 * handler copies each message from the directory's access log into a shared list, so a test can
 * count the searches one page caused. start must run before any test, and stop undoes its steps in
 * reverse order.
 */
package com.pelrara.cs.example;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelrara.stubs.directory.DirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Credentials and person tags outside the portal with the stand-in directory enabled in the
 * application's settings.
 */
public class DirectoryPagesTest
{
	static Tomcat tomcat;
	static InMemoryDirectoryServer directory;
	/**
	 * Written by the directory's threads through the handler and read by the test thread, so every
	 * access locks on the list itself.
	 */
	static final List<String> requests = new ArrayList<String>();
	/**
	 * Only records each message; flush and close have nothing to do because nothing is buffered.
	 */
	static final Handler counter = new Handler()
	{
		public void publish(LogRecord r)
		{
			synchronized (requests)
			{
				requests.add(r.getMessage());
			}
		}

		public void flush()
		{
		}

		public void close()
		{
		}
	};

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the system pick a free port; the real port is read back with getListenPort
		// when the settings are built.
		directory = DirectoryServer.start(0);
		// Attached for the whole class, so the list keeps growing until a test clears it.
		DirectoryServer.ACCESS_LOG.addHandler(counter);
		tomcat = ExampleServer.newTomcat(0);
		Properties settings = ExampleServer.librarySettings();
		settings.setProperty("CS_SERVER_WEBSPHERE_PORTAL_EXTEND", "false");
		settings.setProperty("CS_SERVER_DOMINO_DIRECTORY_1.port", Integer.toString(directory.getListenPort()));
		// The pages come from the /pages folder on the test classpath and get this application's
		// own settings.
		ExampleServer.deploy(tomcat, "/dir", new File(DirectoryPagesTest.class.getResource("/pages").toURI()), settings);
		tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
		// ACCESS_LOG is static, so the handler is detached or it would keep collecting after this
		// class ends.
		DirectoryServer.ACCESS_LOG.removeHandler(counter);
		directory.shutDown(true);
	}

	@Test
	public void basicAuthenticatedUserGetsTheDirectoryName() throws Exception
	{
		// jdoe logs in, and u=jsmith asks the page to resolve a second user, which produces the
		// "named=" part.
		String page = TagsTest.get(tomcat, "/dir/cred.jsp?u=jsmith", null, "Authorization", TagsTest.basic("jdoe", "secret"));
		assertTrue(page, page.contains("user=cn=Jane Doe,o=Acme;login=jdoe;cn=Jane Doe;password=secret;"));
		assertTrue(page, page.contains("named=cn=John Smith,o=Acme/jsmith"));
	}

	@Test
	public void personTagsShowEmailFromTheDirectoryOncePerPage() throws Exception
	{
		// Drops messages from earlier tests so that only this page's requests are counted.
		requests.clear();
		String page = TagsTest.get(tomcat, "/dir/emails.jsp", null, "Authorization", TagsTest.basic("alee", "secret"));
		assertTrue(page, page.contains("personMenuItems[\"Jane Doe\"].emailaddress = \"jane.doe@acme.example\";"));
		assertTrue(page.contains("personMenuItems[\"CN=John Smith/O=Acme\"].emailaddress = \"john.smith@acme.example\";"));
		assertTrue(page.contains("personMenuItems[\"Pat Nobody\"].emailaddress = \"\";"));
		synchronized (requests)
		{
			// Exactly one search request may name "cn=jane doe"; on failure the message lists
			// everything recorded.
			assertEquals(requests.toString(), 1, requests.stream().filter(r -> r.contains("SEARCH REQUEST") && r.contains("cn=jane doe")).count());
		}
	}
}
