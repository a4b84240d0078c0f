package com.pelrara.cs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelrara.stubs.directory.DirectoryServer;
import com.pelrara.stubs.directory.LdapLoader;
import com.pelrara.cs.util.Util;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * DominoService through CSFactory.getService(cred, type, server, settings) against the stand-in
 * directory (stubs/directory.ldif), and Util.getLDAPQueryClientSide against its loader.
 */
public class DirectoryTest
{
	static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void start() throws Exception
	{
		directory = DirectoryServer.start(0);
	}

	@AfterClass
	public static void stop()
	{
		directory.shutDown(true);
	}

	/**
	 * The service for jdoe on directory settings block 1 with the port (none if null) and the
	 * changes (key suffix, value pairs).
	 */
	static DominoService service(Integer port, String... changes)
	{
		Properties p = new Properties();
		p.setProperty("CS_SERVER_DOMINO_DIRECTORY_1.hostname", "127.0.0.1");
		p.setProperty("CS_SERVER_DOMINO_DIRECTORY_1.protocol", "http");
		if (port != null)
			p.setProperty("CS_SERVER_DOMINO_DIRECTORY_1.port", port.toString());
		for (int i = 0; i < changes.length; i += 2)
			p.setProperty("CS_SERVER_DOMINO_DIRECTORY_1." + changes[i], changes[i + 1]);
		CSEnvDominoDirectorySettings s = new CSEnvDominoDirectorySettings();
		s.readProperties(p, 1);
		CSCredentials cred = new CSCredentials(FakeRequest.create("web.acme.example", new HashMap<String, String>()), "jdoe", "secret");
		return (DominoService)CSFactory.getService(cred, CSFactory.DOMINO_SERVICE, null, s);
	}

	@Test
	public void dominoServiceLooksUpNames()
	{
		DominoService d = service(directory.getListenPort());
		// only servers with an HTTP host name, keyed by entry name
		assertEquals(Collections.singletonMap("cn=Mail1,o=Acme", "mail1.acme.example"), d.getServers());
		assertEquals("Jane Doe/Acme", d.getDominoName("cn=Jane Doe,o=Acme"));

		// common name, Notes name, DN: the mail server's HTTP host and port from its server entry
		for (String name : new String[] {"Jane Doe", "Jane Doe/Acme", "CN=Jane Doe/O=Acme", "cn=Jane Doe,o=Acme"})
		{
			assertArrayEquals(name, new String[] {"mail1.acme.example", "mail/jdoe.nsf", "80"}, d.getMailServerFile(name));
			assertEquals(name, "jane.doe@acme.example", d.getEmailAddress(name));
			assertEquals(name, "cn=Jane Doe,o=Acme", d.getDistinguishedName(name));
		}
		// the login name finds the DN (uid); the mail and e-mail queries ask for the cn
		assertEquals("cn=John Smith,o=Acme", d.getDistinguishedName("jsmith"));
		assertArrayEquals(new String[3], d.getMailServerFile("jsmith"));
		assertNull(d.getEmailAddress("jsmith"));
		// a name the directory lacks
		assertArrayEquals(new String[3], d.getMailServerFile("Pat Nobody"));
		assertNull(d.getEmailAddress("Pat Nobody"));
		assertNull(d.getDistinguishedName("Pat Nobody"));

		// cn names are read locally, other DNs from the entry
		assertEquals("Ann Lee", d.getCommonNameFromLDAP("cn=Ann Lee,o=Acme"));
		assertEquals("Ann Lee", d.getCommonNameFromLDAP("CN=Ann Lee/O=Acme"));
		assertEquals("Jane Doe", d.getCommonNameFromLDAP("uid=jdoe,dc=acme,dc=example"));
		assertNull(d.getCommonNameFromLDAP("uid=nobody,dc=acme,dc=example"));
	}

	@Test
	public void customLdapSettingsServeMailAndEmail()
	{
		DominoService d = service(directory.getListenPort(), "custom_ldap_hostname", "127.0.0.1", "custom_ldap_searchBase", "dc=acme,dc=example",
			"custom_ldap_query_user_emailaddr", "(&(objectclass=inetOrgPerson)(%v))", "custom_ldap_email_attrib", "mail",
			"custom_ldap_query_user_mailserverfile", "(&(objectclass=inetOrgPerson)(%v))");
		assertEquals("jdoe@mail.acme.example", d.getEmailAddress("Jane Doe"));
		assertArrayEquals(new String[] {"mail1.acme.example", "archive/jdoe.nsf", "80"}, d.getMailServerFile("Jane Doe"));
		// Ann Lee is only in the main directory, which still gives the DN
		assertNull(d.getEmailAddress("Ann Lee"));
		assertEquals("cn=Ann Lee,o=Acme", d.getDistinguishedName("Ann Lee"));
	}

	/** The common name attribute and the last-resort query of the settings. */
	@Test
	public void querySettingsApply()
	{
		assertEquals("jdoe", service(directory.getListenPort(), "query_common_name_attrib", "uid").getCommonNameFromLDAP("uid=jdoe,dc=acme,dc=example"));
		// an empty e-mail query falls back to the last-resort query
		assertEquals("jane.doe@acme.example", service(directory.getListenPort(), "query_user_emailaddr", "").getEmailAddress("Jane Doe"));
	}

	/** Without a port the LDAP default 389 is asked (seen in the trace). */
	@Test
	public void unsetPortTakesTheLdapDefault()
	{
		List<String> trace = new ArrayList<String>();
		Logger log = Logger.getLogger("com.pelrara.cs.cslog");
		Handler h = new Handler()
		{
			public void publish(LogRecord r)
			{
				trace.add(r.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		log.addHandler(h);
		log.setUseParentHandlers(false);
		cslog.tl.isLogging = true;
		try
		{
			assertNull(service(null).getEmailAddress("Jane Doe"));
		}
		finally
		{
			cslog.tl.isLogging = false;
			log.setUseParentHandlers(true);
			log.removeHandler(h);
		}
		assertTrue(trace.toString(), trace.stream().anyMatch(t -> t.contains("host: 127.0.0.1:389")));
	}

	/** A lookup after the directory went away gives null, not an exception. */
	@Test
	public void lookupsAfterTheDirectoryStopsGiveNull() throws Exception
	{
		InMemoryDirectoryServer gone = DirectoryServer.start(0);
		DominoService d = service(gone.getListenPort());
		assertEquals("Jane Doe", d.getCommonNameFromLDAP("uid=jdoe,dc=acme,dc=example"));
		gone.shutDown(true);
		assertNull(d.getCommonNameFromLDAP("uid=jdoe,dc=acme,dc=example"));
		assertNull(d.getEmailAddress("Jane Doe"));
	}

	@Test
	public void loaderQuery() throws Exception
	{
		HttpServer loader = LdapLoader.start(0, directory);
		try
		{
			String host = "127.0.0.1:" + loader.getAddress().getPort();
			String[][] rows = Util.getLDAPQueryClientSide("http", host, new String[] {"Jane Doe", "alee"}, new String[] {"internetaddress", "mailfile", "uid"});
			assertArrayEquals(new String[][] {{"jane.doe@acme.example", "mail/jdoe.nsf", "jdoe"}, {"ann.lee@acme.example", "mail/alee.nsf", "alee"}}, rows);
			assertNull(Util.getLDAPQueryClientSide("http", host, new String[] {"Pat Nobody"}, new String[] {"internetaddress"}));
		}
		finally
		{
			loader.stop(0);
		}
	}
}
