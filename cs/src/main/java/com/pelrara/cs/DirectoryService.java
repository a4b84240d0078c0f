package com.pelrara.cs;

import com.pelrara.cs.cache.Cache;
import com.pelrara.cs.cache.CacheManager;

import java.util.HashMap;

public class DirectoryService implements CSBaseService 
{
	private CSCredentials m_cred	= null;
	private String m_server = null;
	private CSEnvLDAPSettings dds = null;
	private DominoLDAPHelper m_ldapHelper = null;
	
	final static String CACHE_SERVERLIST	= "serverList";

	/**
	 * Static, so every instance shares one server list per server name.
	 */
	private static Cache m_serverListCache = CacheManager.createCache(CACHE_SERVERLIST, null);
	
    private static char ESCAPECHAR = '\\';
    private static char SEPCHAR = ',';
    private static char ATTRIBSEP = '=';

	private static final String TRACE_CATEGORY = "CS.LDAP";
 	 
 	/**
 	 * Takes the text after the first '=' when it precedes the first ','. It then stops at the
 	 * first unescaped ',' and removes the backslashes. For example, "cn=Doe\, Jane,o=x" becomes
 	 * "Doe, Jane". Returns null for a leading ',' or '='. A name with no comma is returned whole,
 	 * so "cn=Jane" stays "cn=Jane". Null or empty input ends in the catch and is returned
 	 * unchanged.
 	 */
 	public static String getCommonName(String dn)
	{
		String commonName = "";
		try
		{
			if (dn.charAt(0) == SEPCHAR || dn.charAt(0) == ATTRIBSEP) return null;
			int equalsindex = dn.indexOf(ATTRIBSEP);
			int sepindex = dn.indexOf(SEPCHAR);
			int querylength = dn.length();
			if (equalsindex > -1 && querylength > equalsindex && equalsindex < sepindex)
			{
				commonName = dn.substring(equalsindex + 1);
			}
			else
			{
				commonName = dn;
			}
			char[] nm = commonName.toCharArray();
			int nmlen = nm.length;
			boolean escaped = false;
			int seploc = 0;
			StringBuffer sbCommonName = new StringBuffer();
			while (seploc < nmlen)
			{
				char c = nm[seploc++];
				if (escaped)
				{
					sbCommonName.append(c);
					escaped = false;
					continue;
				}
				if (c == SEPCHAR) break;
				escaped = (c == ESCAPECHAR);//if this character is an escape character, the next char is escaped
				if (!escaped)
				{
					sbCommonName.append(c);
				}
			}
			commonName = sbCommonName.toString();
		}
		catch(Exception ex)
		{
			cslog.error("Exception trying to extract common name from dn for user " + dn, TRACE_CATEGORY, 
                DirectoryService.class, "getCommonName", ex);
			commonName = dn;
		}
		return commonName;
	}
 	 
 	 
	public static boolean isLDAPName(String name)
	{
		//keep this quick, this is just a guess.  It requires at least one comma and one equals (=)
		//sign, and the last comma before the last equals sign must come after any slash.
		if (name == null || name.length() == 0 || name.indexOf(',') < 0) return false;
		// With no '=', all three indexes are -1, so the result is false.
		int lastequalloc = name.lastIndexOf('=');
		int lastcommaloc = name.lastIndexOf(',', lastequalloc);
		int lastslashloc = name.lastIndexOf('/', lastequalloc);
		return (lastslashloc < lastcommaloc);
	}

	//CSBaseService Interface implementation
	public DirectoryService()
	{
	}
	/**
	 * Initialize a Directory Service.
	 *
	 * @param cred	Credential object - "handle" to the initialized session
	 * @param server	Server IP/Name (for example, "server.example")
	 * @param settings The environment settings of for the service
	 */
	public void init(CSCredentials cred, String server, CSEnvironmentSettings settings)
	{
		// settings must be a CSEnvLDAPSettings, or this cast throws.
		dds = (CSEnvLDAPSettings)settings;
		m_server = server;
		m_cred = cred;
		m_ldapHelper = new DominoLDAPHelper(m_cred, m_server, dds);
	}

	/**
	 * cleanup releases resources
	 */
	public void cleanup()
	{
		// Clearing the helper makes a second cleanup do nothing. Lookups need init again first.
		if (m_ldapHelper != null)
		{
			m_ldapHelper.cleanup();
			m_ldapHelper = null;
		}
	}
	
 	public HashMap getServers()
	{
		HashMap serverList = null;
		if (m_serverListCache != null)
		{
			// A miss, including a cached null, falls through to the directory query.
			serverList = (HashMap) m_serverListCache.get(m_server);
		}
		if (serverList == null)
		{
			if (cslog.tl.isLogging)
			{
				cslog.trace("DominoService ldapServer=" + m_server + ",  helper=" + m_ldapHelper);
			}
			serverList = m_ldapHelper.getServers();
			if (m_serverListCache != null)
			{
				m_serverListCache.put(m_server, serverList);
			}	
		}
		return serverList;
	}
   
    public String getDominoName(String ldapName)
    {
    	return m_ldapHelper.getDominoName(ldapName);
    }
    
    public String[] getMailServerFile(String userName)
    {
    	return m_ldapHelper.getMailServerFile(userName);
    }
    
    public String getEmailAddress(String userName)
    {
    	return m_ldapHelper.getEmailAddress(userName);
    }
   
    /**
     * This method get the short name (CN) associated with the specified distinguished name (DN).
     * 
     * @param distinguishedName		The full distinguished name for the user entry (e.g. "cn=Jane Doe,ou=org,o=example").
     * @return The common name associated with the specified distinguished name.
     */
    public String getCommonNameFromLDAP(String distinguishedName)
    {
    	String commonName;
    	if (CSCredentials.isNotesName(distinguishedName))
    	{
    		distinguishedName = CSCredentials.Notes2LDAPName(distinguishedName);
    	}
    	// Names starting with "cn" or "CN" are parsed locally without a directory lookup. All
    	// others go to the helper.
    	if (distinguishedName.startsWith("cn") || distinguishedName.startsWith("CN"))
    	{
    		commonName = getCommonName(distinguishedName);
    	}
    	else
    	{
    		commonName = m_ldapHelper.getCommonName(distinguishedName);
    	}
    	return commonName;
    }
    
    /**
     * This method gets the distinguished name for the specified short user name.
     * 
     * @param shortName		The short name (Notes or LDAP) for the user.
     * @return The full distinguished name for the specified user.
     */
    public String getDistinguishedName(String shortName)
    {
    	return m_ldapHelper.getDistinguishedName(shortName);
    }

}
