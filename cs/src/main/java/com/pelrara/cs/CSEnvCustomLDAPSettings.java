/*
 * LDAP settings for an alternate custom directory. They share the Domino directory type string,
 * and therefore its enabled check, but read keys under a prefix that adds custom_ldap_ after the
 * server number.
 */
package com.pelrara.cs;

import java.util.Properties;

public class CSEnvCustomLDAPSettings extends CSEnvLDAPSettings
{
	public static final String CS_SERVER_LDAP = "CS_SERVER_DOMINO_DIRECTORY";
	private static final String custom = "custom_ldap_";
	
	public static String getTypeString() 
	{
		return CS_SERVER_LDAP;		
	}
	public CSEnvCustomLDAPSettings()
	{
	}
	public CSEnvCustomLDAPSettings(Properties properties, int serverNumber)
	{
		super(properties, getTypeString(), serverNumber);
	}
	public static boolean isEnabled(Properties properties)
	{
		return isTypeEnabled(properties, getTypeString());
	}
	/**
	 * With serverType CS_SERVER_DOMINO_DIRECTORY and serverNumber 2, this returns
	 * CS_SERVER_DOMINO_DIRECTORY_2.custom_ldap_; the type comes from the argument, not the
	 * constant.
	 */
	public String getPropPrefix(String serverType, int serverNumber) 
	{
		StringBuffer sb = new StringBuffer(serverType);
		sb.append('_').append(Integer.toString(serverNumber));
		sb.append('.').append(custom);
		return sb.toString();
	}
	public void readProperties(Properties properties, int serverNumber) 
	{
		readProperties(properties, getTypeString(), serverNumber);		
	}
}
