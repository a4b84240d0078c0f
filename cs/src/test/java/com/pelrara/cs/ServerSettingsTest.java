/*
 * Reads the servers.properties test resource through each settings class, the way the environment
 * does (reflective no-argument construction, then readProperties with a 1-based server index), and
 * checks host names, ports, protocols, versions and booleans. It also covers the defaults a type
 * applies to unset keys, the custom LDAP block nested in a directory setting, and copying one
 * directory setting onto another.
 */
package com.pelrara.cs;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * The settings readers as CSEnvironment.getServerSettings runs them: newInstance, then
 * readProperties(properties, n), on the settings in servers.properties.
 */
public class ServerSettingsTest
{
	/**
	 * The resource is reloaded on each call, so no reader can see changes made by another. A
	 * missing resource gives a null stream, and load then throws; that exception, like any other,
	 * is rethrown unchecked.
	 */
	static Properties props()
	{
		Properties p = new Properties();
		try (InputStream in = ServerSettingsTest.class.getResourceAsStream("servers.properties"))
		{
			p.load(in);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return p;
	}

	/**
	 * Needs a public or accessible no-argument constructor; n selects the numbered server block,
	 * e.g. 2 for the CS_SERVER_SAMETIME_2 keys.
	 */
	static <T extends CSEnvironmentServerSettings> T read(Class<T> type, int n)
	{
		try
		{
			T s = type.getDeclaredConstructor().newInstance();
			s.readProperties(props(), n);
			return s;
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * The first server sets no port, so hasValidPort is false and the protocol falls back to
	 * "http". The timeout is unset on the second server, so it keeps DEFAULT_TIMEOUT, and the init
	 * class name resolves to a loaded Class.
	 */
	@Test
	public void sametimeServersNumbersDefaultsAndBooleans()
	{
		Properties p = props();
		assertTrue(CSEnvSametimeSettings.isEnabled(p));
		assertEquals(2, CSEnvironmentServerSettings.numServerType(p, CSEnvSametimeSettings.getTypeString()));
		CSEnvSametimeSettings st1 = read(CSEnvSametimeSettings.class, 1);
		CSEnvSametimeSettings st2 = read(CSEnvSametimeSettings.class, 2);
		assertEquals("st1.example.com", st1.getHostName());
		assertEquals("http", st1.getProtocol());
		assertFalse(st1.hasValidPort());
		assertFalse(st1.isUseLTPAToken());
		assertEquals("st2.example.com", st2.getHostName());
		assertEquals("https", st2.getProtocol());
		assertEquals(8088, st2.getPort());
		assertEquals("2.5", st2.getVersion());
		assertEquals(5, st2.getReconnect());
		assertEquals(CSEnvSametimeSettings.DEFAULT_TIMEOUT, st2.getTimeout());
		assertTrue(st2.isUseLTPAToken());
		assertEquals(com.pelrara.cs.stserverapp.STUtil.class, st2.getInitClass());
	}

	/**
	 * Discovery is disabled but still counted as one server, so numServerType ignores the enabled
	 * flag. Unset keys give version "2.0" and port 80 for discovery, and "3.0" for QuickPlace.
	 */
	@Test
	public void typeDefaults()
	{
		Properties p = props();
		assertFalse(CSEnvDiscoveryServerSettings.isEnabled(p));
		assertEquals(1, CSEnvironmentServerSettings.numServerType(p, CSEnvDiscoveryServerSettings.getTypeString()));
		CSEnvDiscoveryServerSettings ds = read(CSEnvDiscoveryServerSettings.class, 1);
		assertEquals("2.0", ds.getVersion());
		assertEquals(80, ds.getPort());
		assertEquals("3.0", read(CSEnvQPSettings.class, 1).getVersion());
	}

	/** The custom directory keeps the directory's values its own keys do not set. */
	@Test
	public void directoryWithCustomLDAPBlock()
	{
		CSEnvDominoDirectorySettings dd = read(CSEnvDominoDirectorySettings.class, 1);
		assertEquals("mail1/Acme", dd.getHostName());
		assertEquals(1389, dd.getPort());
		assertTrue(dd.isSSL());
		assertEquals("o=Acme", dd.getSearchBase());
		assertArrayEquals(new String[] {"mailserver", "mailpath"}, dd.getLDAPQueryUserMailServerFileAttrib());
		CSEnvCustomLDAPSettings custom = dd.getCustom();
		assertEquals("ldap.example.com", custom.getHostName());
		assertEquals("o=Custom", custom.getSearchBase());
		assertTrue(custom.isSSL());
		assertEquals(1389, custom.getPort());
		assertEquals("https", custom.getProtocol());
		assertNull(read(CSEnvDominoDirectorySettings.class, 2).getCustom());

		// a copy takes the custom settings over, and drops them when the source has none
		CSEnvDominoDirectorySettings copy = new CSEnvDominoDirectorySettings();
		copy.set(dd);
		assertEquals("o=Custom", copy.getCustom().getSearchBase());
		copy.set(read(CSEnvDominoDirectorySettings.class, 2));
		assertNull(copy.getCustom());
	}

	/** The person tag settings' trace heading. */
	@Test
	public void personTagSettings()
	{
		Properties p = props();
		assertTrue(CSEnvPeopleTagSettings.isEnabled(p));
		// Unlike the numbered readers, the person-tag settings are built straight from the
		// properties.
		CSEnvPeopleTagSettings pt = new CSEnvPeopleTagSettings(p);
		assertEquals("2", pt.getAwarenessversion());
		assertTrue(pt.toStringBuffer().toString().startsWith("Person tag properties for CS_SERVER_PERSONTAG"));
	}
}
