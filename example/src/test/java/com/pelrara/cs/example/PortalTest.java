/*
 * Runs one Tomcat with the example webapp at /example and the test pages at /portal and /portalst,
 * all on the library's default settings, which leave the portal extension on. deploy also puts
 * every path of a test-pages application behind a Basic login for the role "user". /portal turns
 * the directory on with a bind user and stored password, and /portalst turns on the settings whose
 * port 8088 shows up in the locale links. get adds the login header to every request, and a
 * one-slot cookie holder carries a session across calls. Tests then check what the pages take from
 * the portal's user and registry.
 */
package com.pelrara.cs.example;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pages in the stand-in portal (portal extension on, the default): the example page and the
 * test pages, for users logged in with Basic authentication.
 */
public class PortalTest
{
	static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception
	{
		tomcat = ExampleServer.newTomcat(0);
		// Deployed directly rather than through deploy, so it gets no security constraint; get
		// still sends the Basic header.
		ExampleServer.deploy(tomcat, "/example", new File(ExampleServer.class.getResource("/webapp").toURI()), ExampleServer.librarySettings());
		deploy("/portal", "CS_SERVER_DOMINO_DIRECTORY.enabled", "true", "CS_SERVER_DOMINO_DIRECTORY_1.userid", "cn=Binder,o=Acme",
			// "bind pw" as the stand-in application server stores it
			"CS_SERVER_DOMINO_DIRECTORY_1.encryptedpwd", "{xor}PTYxO38vKA==");
		deploy("/portalst", "CS_SERVER_SAMETIME.enabled", "true", "CS_SERVER_SAMETIME_1.port", "8088");
		tomcat.start();
	}

	/**
	 * The test pages at the path for logged-in users, with the library's settings and the changes.
	 */
	static void deploy(String path, String... changes) throws Exception
	{
		// Later pairs overwrite the defaults, so each deployment differs from the library's
		// settings only by its changes.
		Properties settings = ExampleServer.librarySettings();
		for (int i = 0; i < changes.length; i += 2)
			settings.setProperty(changes[i], changes[i + 1]);
		Context ctx = ExampleServer.deploy(tomcat, path, new File(PortalTest.class.getResource("/pages").toURI()), settings);
		SecurityConstraint constraint = new SecurityConstraint();
		SecurityCollection pages = new SecurityCollection();
		pages.addPattern("/*");
		constraint.addCollection(pages);
		constraint.addAuthRole("user");
		ctx.addConstraint(constraint);
		// The role used by the constraint is also declared on the context.
		ctx.addSecurityRole("user");
		ctx.setLoginConfig(new LoginConfig("BASIC", "portal", null, null));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * GETs the page as the user with the headers (name, value pairs); the session is kept in the
	 * cookie holder when one is given.
	 */
	static String get(String path, String user, String[] session, String... headers) throws Exception
	{
		// Copying leaves two null slots at the end, which are then filled in. For example,
		// {"User-Agent", IE6} becomes {"User-Agent", IE6, "Authorization", "Basic ..."}, and the
		// password is always "secret".
		String[] all = Arrays.copyOf(headers, headers.length + 2);
		all[headers.length] = "Authorization";
		all[headers.length + 1] = TagsTest.basic(user, "secret");
		return TagsTest.get(tomcat, path, session, all);
	}

	@Test
	public void examplePageTakesUserAndEmailFromThePortal() throws Exception
	{
		String page = get("/example/", "jdoe", null, "User-Agent", TagsTest.IE6);
		assertTrue(page, page.contains("var isWPSEnabled = true;"));
		assertTrue(page.contains("personMenuItems[\"Jane Doe\"].emailaddress = \"jane.doe@acme.example\";"));
		assertTrue(page.contains("personMenuItems[\"CN=John Smith/O=Acme\"].emailaddress = \"john.smith@acme.example\";"));
		assertTrue(page.contains("personMenuItems[\"Ann Lee\"].emailaddress = \"ann.lee@acme.example\";"));
	}

	@Test
	public void credentialsFromThePortalUserKeptInTheSession() throws Exception
	{
		// The null slot means there is no session yet; TagsTest.get stores the name=value part of
		// any Set-Cookie reply there.
		String[] session = {null};
		String page = get("/portal/cred.jsp", "jdoe", session);
		assertTrue(page, page.contains("user=cn=Jane Doe,o=Acme;login=jdoe;cn=Jane Doe;password=null;token=null;auth=true;session=true"));
		// Reuses the cookie from the first call, so this page runs in the same session as
		// cred.jsp.
		page = get("/portal/portal.jsp", "jdoe", session);
		assertTrue(page, page.contains("ldap=cn=Binder,o=Acme/bind pw"));
	}

	@Test
	public void rightToLeftAndLocaleFromThePortal() throws Exception
	{
		// An Arabic locale makes the page switch to right-to-left and pass "ar_EG" as the locale.
		String page = get("/portalst/peopleend.jsp", "jdoe", null, "User-Agent", TagsTest.IE6, "Accept-Language", "ar-EG");
		assertTrue(page, page.contains("awarenessController.setLTR(false);"));
		assertTrue(page, page.contains("/sametime/stlinks\", \"ar_EG\");"));
		// A left-to-right locale leaves out the setLTR call entirely.
		page = get("/portalst/peopleend.jsp", "jdoe", null, "User-Agent", TagsTest.IE6, "Accept-Language", "en-US");
		assertFalse(page, page.contains("setLTR"));
		assertTrue(page, page.contains("/sametime/stlinks\", \"en_US\");"));
	}

	@Test
	public void personNamesAndEmailFromThePortalRegistry() throws Exception
	{
		// No cookie holder is passed, so this request starts without a session.
		String page = get("/portal/portal.jsp", "jdoe", null);
		// the address, and the registry entry kept for the person tag
		assertTrue(page, page.contains("email=ann.lee@acme.example {cn=ann lee,o=acme=ann.lee@acme.example, cn=ann lee,o=acmepersontagmember=Member[uid=alee, cn=Ann Lee, ibm-primaryEmail=ann.lee@acme.example]}"));
		assertTrue(page, page.contains("again=ann.lee@acme.example 2"));
		assertTrue(page, page.contains("member={persontagmember=Member[uid=jdoe, cn=Jane Doe, ibm-primaryEmail=jane.doe@acme.example, displayName=Jane Doe, cn=Jane Doe, persontagdn=Jane Doe, ibm-primaryEmail=jane.doe@acme.example, persontagstname=Jane Doe]}"));
		assertTrue(page, page.contains("given={persontagcn=Jane Doe, persontagdisplayname=Jane, persontagdn=CN=Jane Doe/O=Acme, persontagemail=jd@x.example, persontagstname=CN=Jane Doe/O=Acme}"));
		assertTrue(page, page.contains("unknown={persontagcn=Pat Kim, persontagdisplayname=Pat, persontagdn=Pat Kim, persontagemail=, persontagstname=Pat Kim}"));
	}
}
