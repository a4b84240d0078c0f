package com.pelrara.cs;

import java.util.Properties;

public class CSEnvDominoDirectorySettings extends CSEnvLDAPSettings{
	

	public static String getTypeString() 
	{
		return CS_SERVER_LDAP;		
	}
	public static boolean isEnabled(Properties properties)
	{				
		return isTypeEnabled(properties, getTypeString());
	}	
	private CSEnvCustomLDAPSettings custom = null;
	private static final String CS_SERVER_LDAP = "CS_SERVER_DOMINO_DIRECTORY";
	private static final String CUSTOM_CHECK1 = "custom_ldap_host";
	private static final String CUSTOM_CHECK2 = "custom_ldap_hostname";
	
	public CSEnvDominoDirectorySettings()
	{
	}

	public CSEnvDominoDirectorySettings(Properties properties, int serverNumber)
	{
		super(properties, getTypeString(), serverNumber);		
	}	
	public CSEnvCustomLDAPSettings getCustom()
	{
		return custom;
	}
	public void readProperties(Properties properties, int serverNumber)
	{
		// The directory's own settings are read first, so getPropPrefix() reflects this server and
		// custom.set(this) seeds the custom settings with them before custom keys override.
		readProperties(properties, getTypeString(), serverNumber);		
		// a custom LDAP host entry enables the alternate custom settings
		StringBuffer sb = new StringBuffer(getPropPrefix());
		sb.append(CUSTOM_CHECK1);		
		// Either the custom_ldap_host key or the custom_ldap_hostname key under the prefix enables
		// custom. If neither is present, custom is left unchanged, which is null on a fresh object.
		boolean customenabled = properties.containsKey(sb.toString());
		if (!customenabled){
			sb = new StringBuffer(getPropPrefix());
			sb.append(CUSTOM_CHECK2);		
			customenabled = properties.containsKey(sb.toString());
		}
		if (customenabled){
			custom = new CSEnvCustomLDAPSettings();
			custom.set(this);
			custom.readProperties(properties,CSEnvCustomLDAPSettings.getTypeString(), serverNumber);			
		}
	}	
	public void set(CSEnvironmentSettings values)
	{
		super.set(values);
		// The custom settings of values are taken over, or dropped when values has none.
		CSEnvCustomLDAPSettings valuesCustom = ((CSEnvDominoDirectorySettings)values).custom;
		custom = (valuesCustom == null) ? null : (custom != null ? custom : new CSEnvCustomLDAPSettings());
		if (custom != null)
		{
			custom.set(valuesCustom);
		}
	}
	public StringBuffer toStringBuffer(StringBuffer sb)
	{
		if (sb == null) sb = new StringBuffer();
		super.toStringBuffer(sb);
		if (custom != null) custom.toStringBuffer(sb);
		return sb;
	}	
}
