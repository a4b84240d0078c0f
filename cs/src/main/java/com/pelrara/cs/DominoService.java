/*
 * Adds directory lookups to the Domino service. init runs the parent setup, then creates one
 * DirectoryService for the server and, when custom LDAP settings exist, a second one for the
 * custom host. Mail file and e-mail address lookups use the custom service; the other name lookups
 * use the main one.
 */
package com.pelrara.cs;

import java.util.HashMap;

public class DominoService extends DominoOnlyService
{
	/**
	 * Description:
	 * init -- call super init and create the directory services
	 * 
	 * Parameters:
	 * 	cred - Credential
	 *  server - Server name
	 *  cds - Directory settings
	 */
	public void init(CSCredentials cred, String server, CSEnvironmentSettings cds)
	{		
		//super init
		super.init(cred, server, cds);
		
		//create directory services, custom or not
		CSEnvDominoDirectorySettings dds = (CSEnvDominoDirectorySettings) cds;
		
		dirserv = new DirectoryService();
		dirserv.init(cred, server, dds);
		// Without custom settings both fields point at the same service, which is why cleanup
		// compares them before cleaning the second.
		if (dds.getCustom() != null)
		{
			custdirserv = new DirectoryService();
			CSEnvCustomLDAPSettings custdds = dds.getCustom();
			// The custom service is initialized against the custom host name instead of the
			// server.
			custdirserv.init(cred, custdds.getHostName(), dds.getCustom());
		}
		else
		{
			custdirserv = dirserv;
		}
	}
	
	public void cleanup()
	{
		super.cleanup();
		dirserv.cleanup();
		if (custdirserv != dirserv)
			custdirserv.cleanup();
		// After cleanup both fields are null, so any lookup throws NullPointerException until init
		// runs again.
		custdirserv = null;
		dirserv = null;
	}
	
	public HashMap getServers()
	{
		return dirserv.getServers();
	}
	
	public String getDominoName(String fullName)
	{
		return dirserv.getDominoName(fullName);
	}
	
	public String[] getMailServerFile(String userName)
	{
		return custdirserv.getMailServerFile(userName);
	}
	
	public String getEmailAddress(String userName)
	{
		return custdirserv.getEmailAddress(userName);
	}
	
	public String getDistinguishedName(String userName)
	{
		return dirserv.getDistinguishedName(userName);
	}
	
	public String getCommonNameFromLDAP(String userName)
	{
		// use the helper
		return dirserv.getCommonNameFromLDAP(userName);
	}
	
	// helpers
	private DirectoryService dirserv = null;
	private DirectoryService custdirserv = null;

}
