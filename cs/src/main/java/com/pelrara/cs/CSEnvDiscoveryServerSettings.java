/*
 * Server settings for the discovery server type. After the inherited read they fill in a default
 * version and, for protocols other than https, a default port.
 */
package com.pelrara.cs;

import java.util.Properties;

public class CSEnvDiscoveryServerSettings extends CSEnvironmentServerSettings
{
	private static final String CS_SERVER_DISCOVERY_SERVER = "CS_SERVER_DISCOVERY_SERVER";
	private static final String DEFAULT_VER = "2.0";
	private static final int DEFAULT_PORT = 80;

	/**
	 * Passes the fixed discovery type string, so callers choose only the server number.
	 */
	public CSEnvDiscoveryServerSettings(Properties properties, int serverNumber)
	{
		super(properties, CSEnvDiscoveryServerSettings.getTypeString(), serverNumber);
	}

	public CSEnvDiscoveryServerSettings()
	{
	}

	public void readProperties(Properties properties, int serverNumber)
	{
		readProperties(properties, CSEnvDiscoveryServerSettings.getTypeString(), serverNumber);
	}

	public void readProperties(Properties properties)
	{
		// Defaults are applied only after the inherited read, so configured values take
		// precedence. For example, protocol http with getPort() below zero ends on port 80, https
		// keeps its negative port, and an unset version becomes 2.0.
		super.readProperties(properties);

		// if no version is set try with 2.0 servers
		if (getVersion() == null)
		{
			setVersion(CSEnvDiscoveryServerSettings.DEFAULT_VER);				
		}

		// if no port is set, try with 80 (https keeps its own default port)
		if (getPort() < 0 && !"https".equals(getProtocol()))
		{
			setPort(CSEnvDiscoveryServerSettings.DEFAULT_PORT);
		}
	}

	public static String getTypeString()
	{
		return CS_SERVER_DISCOVERY_SERVER;
	}

	public static boolean isEnabled(Properties properties)
	{
		return isTypeEnabled(properties, getTypeString());
	}
}
