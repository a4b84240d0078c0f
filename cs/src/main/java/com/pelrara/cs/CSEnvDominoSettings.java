/*
 * Server settings for the Domino server type, with all reading inherited and the type string fixed
 * to CS_SERVER_DOMINO, except in the three-argument constructor.
 */
package com.pelrara.cs;

import java.util.Properties;

public class CSEnvDominoSettings extends CSEnvironmentServerSettings
{
	public static final String CS_SERVER_DOMINO = "CS_SERVER_DOMINO";

	/**
	 * Passes the caller's serverType rather than CS_SERVER_DOMINO, unlike the two-argument
	 * readProperties.
	 */
	public CSEnvDominoSettings(Properties properties, String serverType, int serverNumber)
	{
		super(properties, serverType, serverNumber);
	}

	public CSEnvDominoSettings()
	{
	}

	public void readProperties(Properties properties, int serverNumber)
	{
		readProperties(properties, getTypeString(), serverNumber);
	}

	public static String getTypeString()
	{
		return CS_SERVER_DOMINO;
	}

	public static boolean isEnabled(Properties properties)
	{
		return isTypeEnabled(properties, getTypeString());
	}
}
