package com.pelrara.cs;

import static com.pelrara.cs.ServerSettingsTest.read;
import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

/**
 * CSFactory.getService(cred, type, server, settings) with settings read as CSEnvironment reads
 * them. The stand-in servers do not answer: no DIIOP session, no Discovery Server login.
 */
public class CSFactoryTest
{
	static CSCredentials cred()
	{
		return new CSCredentials(FakeRequest.create("web.example.com", new HashMap<String, String>()), "jdoe", "secret");
	}

	@Test
	public void dominoServiceQualifiesTheHost()
	{
		DominoService dom = (DominoService)CSFactory.getService(cred(), CSFactory.DOMINO_SERVICE, null, read(CSEnvDominoDirectorySettings.class, 1));
		assertEquals("https://mail1.example.com/mail/jdoe.nsf/($Inbox)/AB12?OpenDocument&charset=UTF-8",
			dom.getOpenURL("mail/jdoe.nsf", "($Inbox)", "AB12", false));
		assertNull(dom.getSessionObject());
	}

	@Test
	public void quickPlaceService()
	{
		QPService qp = (QPService)CSFactory.getService(cred(), CSFactory.QUICKPLACE_SERVICE, null, read(CSEnvQPSettings.class, 1));
		assertEquals("http://qp.example.com:8081/haiku/main.nsf/h_Toc/1?OpenDocument&charset=UTF-8",
			qp.getOpenURL("haiku/main.nsf", "h_Toc", "1", false));
	}

	/** The service is built on the settings it is given. */
	@Test
	public void discoveryServerServiceNotConnected()
	{
		DiscoveryServerService ds = (DiscoveryServerService)CSFactory.getService(cred(), CSFactory.DISCOVERY_SERVER_SERVICE, null, read(CSEnvDiscoveryServerSettings.class, 1));
		assertEquals("http://ds.example.com:80/kmap.htm", ds.getKMapURL());
		assertFalse(ds.isConnected());
	}

	@Test
	public void sametimeServiceFromItsSettings()
	{
		SametimeService st = (SametimeService)CSFactory.getService(cred(), CSFactory.SAMETIME_SERVICE, "st.example.com", read(CSEnvSametimeSettings.class, 2));
		assertEquals("st.example.com", st.getServer());
		assertEquals("https://st.example.com:8088", st.getFullURL());
		assertEquals("2.5", st.getVersion());
		// cleaned up, then set up again
		st.cleanup();
		st.init(cred(), "st.example.com", read(CSEnvSametimeSettings.class, 2));
		assertEquals("https://st.example.com:8088", st.getFullURL());
	}

	@Test
	public void peopleServiceWithoutServers()
	{
		PeopleService people = (PeopleService)CSFactory.getService(cred(), CSFactory.PERSON_SERVICE, null, (CSEnvironmentSettings)null);
		assertTrue(people.getPersonInfo("Jane Doe").isEmpty());
	}

	/** Nulls for unknown types, missing hosts and settings that fail init. */
	@Test
	public void nullWhereNoServiceCanBeMade()
	{
		CSEnvQPSettings qp = read(CSEnvQPSettings.class, 1);
		assertNull(CSFactory.getService(cred(), "com.pelrara.cs.NoSuchService", null, qp));
		assertNull(CSFactory.getService(cred(), CSFactory.QUICKPLACE_SERVICE, null, read(CSEnvQPSettings.class, 2)));
		assertNull(CSFactory.getService(null, CSFactory.QUICKPLACE_SERVICE, null, qp));
		// A DominoService needs directory settings; its init throws on others.
		assertNull(CSFactory.getService(cred(), CSFactory.DOMINO_SERVICE, null, read(CSEnvDominoSettings.class, 1)));
		// No Sametime settings.
		assertNull(CSFactory.getService(cred(), CSFactory.SAMETIME_SERVICE, "st.example.com", (CSEnvironmentSettings)null));
		// The unconfigured-Domino fallback has no protocol, so no service.
		assertNull(CSFactory.getService(cred(), CSFactory.DOMINO_SERVICE, "mail1.example.com", "http"));
	}
}
