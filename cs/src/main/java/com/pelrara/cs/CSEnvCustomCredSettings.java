/*
 * Holds the four attributes of the custom credential server type. The properties constructor runs
 * readProperties, which reads each attribute from a key of the form CS_SERVER_CUSTOM_CRED.<name>
 * and also stores any value it finds in the inherited map through putInHashMap. The same four
 * fields can be copied from another instance with set, and toStringBuffer writes them out as
 * tab-indented key=value lines.
 */
package com.pelrara.cs;

import java.util.Properties;

public class CSEnvCustomCredSettings extends CSEnvironmentSettings
{
	private String ssoTokenAttrib;
	private String ssoTokenAttribSource;
	private String useridAttrib;
	private String useridAttribSource;
	/**
	 * Prefix for every key this class reads and for the isEnabled check, so changing it changes
	 * which configuration entries are picked up.
	 */
	private static final String CS_SERVER_CUSTOM_CRED = "CS_SERVER_CUSTOM_CRED";
	private static final String SSOTOKEN_ATTRIB = "ssoTokenAttrib";
	private static final String SSOTOKEN_ATTRIB_SRC = "ssoTokenAttribSource";
	private static final String USERID_ATTRIB = "useridAttrib";
	private static final String USERID_ATTRIB_SRC = "useridAttribSource";

	public static String getTypeString()
	{
		return CS_SERVER_CUSTOM_CRED;
	}

	public static boolean isEnabled(Properties properties)
	{
		return isTypeEnabled(properties, getTypeString());
	}

	public CSEnvCustomCredSettings()
	{
	}

	public CSEnvCustomCredSettings(Properties properties)
	{
		readProperties(properties);
	}

	/**
	 * Writes one line; for example, property useridAttrib with value uid gives a tab, then
	 * CS_SERVER_CUSTOM_CRED.useridAttrib=uid, then a newline. StringBuffer writes a null value as
	 * the text null.
	 */
	public StringBuffer addPropToStringBuffer(StringBuffer sb, String property, String value)
	{
		return sb.append('\t').append(CS_SERVER_CUSTOM_CRED).append('.').append(property).append('=').append(value)
		.append('\n');
	}

	public String getSsoTokenAttrib()
	{
		return ssoTokenAttrib;
	}

	public String getSsoTokenAttribSource()
	{
		return ssoTokenAttribSource;
	}

	public String getUseridAttrib()
	{
		return useridAttrib;
	}

	public String getUseridAttribSource()
	{
		return useridAttribSource;
	}

	/**
	 * Each key is rebuilt from the prefix, for example CS_SERVER_CUSTOM_CRED.useridAttribSource. A
	 * field takes whatever readProperty returns, including null, but only non-null values are put
	 * in the map, so an absent key leaves no map entry.
	 */
	public void readProperties(Properties properties)
	{
		StringBuffer sb = new StringBuffer(CS_SERVER_CUSTOM_CRED);
		sb.append('.').append(USERID_ATTRIB_SRC);		
		useridAttribSource = readProperty(properties, sb.toString());
		if (useridAttribSource != null)
		{
			putInHashMap(USERID_ATTRIB_SRC,useridAttribSource);
		}
		
		sb = new StringBuffer(CS_SERVER_CUSTOM_CRED);
		sb.append('.').append(USERID_ATTRIB);	
		useridAttrib = readProperty(properties, sb.toString());
		if (useridAttrib != null)
		{
			putInHashMap(USERID_ATTRIB,useridAttrib);
		}
		
		sb = new StringBuffer(CS_SERVER_CUSTOM_CRED);
		sb.append('.').append(SSOTOKEN_ATTRIB_SRC);	
		ssoTokenAttribSource = readProperty(properties, sb.toString());
		if (ssoTokenAttribSource != null)
		{
			putInHashMap(SSOTOKEN_ATTRIB_SRC,ssoTokenAttribSource);
		}
		
		sb = new StringBuffer(CS_SERVER_CUSTOM_CRED);
		sb.append('.').append(SSOTOKEN_ATTRIB);	
		ssoTokenAttrib = readProperty(properties, sb.toString());
		if (ssoTokenAttrib != null)
		{
			putInHashMap(SSOTOKEN_ATTRIB,ssoTokenAttrib);
		}
	}

	/**
	 * values must be a CSEnvCustomCredSettings, or the cast throws ClassCastException; all four
	 * fields are overwritten, null values included.
	 */
	public void set(CSEnvironmentSettings values)
	{
		CSEnvCustomCredSettings svalues = (CSEnvCustomCredSettings) values;

		useridAttribSource = svalues.useridAttribSource;
		useridAttrib = svalues.useridAttrib;
		ssoTokenAttribSource = svalues.ssoTokenAttribSource;
		ssoTokenAttrib = svalues.ssoTokenAttrib;
	}

	public StringBuffer toStringBuffer(StringBuffer sb)
	{
		// A null buffer is replaced with a new one, so callers may pass null and use the returned
		// buffer.
		if (sb == null)
			sb = new StringBuffer();

		sb.append("Custom Cred properties for ").append(CS_SERVER_CUSTOM_CRED).append('\n');

		addPropToStringBuffer(sb, USERID_ATTRIB_SRC, useridAttribSource);
		addPropToStringBuffer(sb, USERID_ATTRIB, useridAttrib);
		addPropToStringBuffer(sb, SSOTOKEN_ATTRIB_SRC, ssoTokenAttribSource);
		addPropToStringBuffer(sb, SSOTOKEN_ATTRIB, ssoTokenAttrib);
		
		return sb;
	}
}
