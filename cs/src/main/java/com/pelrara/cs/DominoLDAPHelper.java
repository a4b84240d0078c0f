package com.pelrara.cs;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 *
 *	Convenience class to perform lookups in the Domino Directory via LDAP
 *
 */


class DominoLDAPHelper
{
	CSEnvLDAPSettings ldapsettings = null;
	//-----------------------------------------------------------------------------
	// Fields which are initialized in the constructor
	//-----------------------------------------------------------------------------
    private CSCredentials   m_cred        = null;
    private String          m_server      = null;
    private boolean            	m_customenabled = false;
    private boolean         	m_primaryLDAPCustomAttributeEnabled = false;
    //===================================================================

    // Constants used in building names. 
    static final String      ou        = "ou=";  // note: canonical name of org unit. 
    static final String      cn        = "cn=";  // note: canonical name of common name.
    static final String      OU        = "OU=";  // note: abbreviated name of OUs
    static final String      CN        = "CN=";  // note: abbreviated name of Common Name

    private DominoLDAPConnector		m_DominoLDAPConnector	= null;	
    private static final String TRACE_CATEGORY = "CS.LDAP";
    
    /**
     * Constructor
     * @param pcred Credential object
     * @param pserver name of the directory/address book server
     * @param ldapsettingsInst required LDAPSettings so that session, config document
     * settings and environment variables can be obtained in the DominoLDAPHelper object
     * to prevent multiple calls where possible.
     */
    DominoLDAPHelper(CSCredentials pcred, String pserver, CSEnvLDAPSettings ldapsettingsInst)
	{
	   	m_cred          = pcred;
	   	m_server        = pserver;
	   	ldapsettings	= ldapsettingsInst;
	
		
		
		if(cslog.tl.isLogging)
			cslog.trace("server "+m_server+"sslflag "+ldapsettingsInst.isSSL()+"port "+ldapsettingsInst.getPort()+"anonymousflag "+ldapsettingsInst.isAnonymous(),TRACE_CATEGORY,getClass(),"DominoLDAPHelper");
		
		// Invalid arguments are only logged, not rejected, so later lookups may still fail on a
		// null server or credential.
		if (m_server != null && 
		    m_cred   != null &&
		    m_server.length() > 0)
		{
		}
		else
		{
			cslog.error("LDAP server must be initialized correctlywith user credentials.",TRACE_CATEGORY,getClass(),"DominoLDAPHelper");
			cslog.error("m_cred = "+m_cred+"  m_server = "+m_server,TRACE_CATEGORY,getClass(),"DominoLDAPHelper");
		}
	}
	/**
     * Constructor
     * @param pcred Credential object
     * @param ldapsettingsInst required LDAPSettings so that session, config document
     * settings and environment variables can be obtained in the DominoLDAPHelper object
     * to prevent multiple calls where possible.
     */
    DominoLDAPHelper(CSCredentials pcred, CSEnvLDAPSettings ldapsettingsInst)
    {
       this(pcred, ldapsettingsInst.getHostName(), ldapsettingsInst);          
    }

    /**
     * Gets the DominoLDAPConnector required to perform an LDAP query,
     * creating it or re-initializing the existing one.
     * @return the connector, or null if it could not be created
     */
    private DominoLDAPConnector getDominoLDAPConnector()
    {
    	 
		// An existing connector is reinitialized rather than rebuilt, so repeated lookups share
		// one connection object until cleanup().
		try
		 {
			 if(m_DominoLDAPConnector == null){
				 m_DominoLDAPConnector = new DominoLDAPConnector(m_cred, m_server, ldapsettings);
			 }else{
				 m_DominoLDAPConnector.reInitialize();
			 }
		 }
		 catch(Exception e)
		 {
			 cslog.error("getDominoLDAPConnector exception: "+e,TRACE_CATEGORY,getClass(),"getDominoLDAPConnector");
		 }
    	// If construction failed this is null. If reInitialize failed, the previous connector is
    	// still returned.
    	return 	m_DominoLDAPConnector;
    	
    }
    /**
     * Cleanup method - disconnects the DominoLDAPConnector if one has been instantiated
     */
    void cleanup()
    {
        if( m_DominoLDAPConnector != null )
        {
        	m_DominoLDAPConnector.disconnect();
        	// Cleared so that the next lookup creates a fresh connector.
        	m_DominoLDAPConnector = null;
        }
    }

	
    /**
     * Looks up all Domino servers via LDAP and returns them in a hashmap.
     * @return the servers found, or null on failure
     */
    HashMap getServers()
	{
			
			HashMap ldapResults	= null;
			try
			{
				// "*" makes performQuery key results by entry name, so every server found is
				// returned.
				String[]   names	= {"*"};
				String	base = null;
				ldapResults = performQuery(names, base, ldapsettings.getLDAPQueryDominoServersAttrib(), ldapsettings.getLDAPQueryDominoServers());
			}
			
			
			catch (Exception ioe)
			{
				ldapResults	= null;
			}
			return ldapResults;
	
			
	}
	
  
	/**
	 * Common helper method that supports performing user lookups in Domino or other server's address book/directory
	 * using LDAP.
	 * @param userNameIn - name to look up; if null, the name of the user who is logged in is used
	 * @param attrib
	 * @param query
	 * @param from
	 * @return
	 */
	HashMap getUserInfo(String userNameIn, String[] attrib, String query, char[] from){
		HashMap ldapResults = null;
		String[] names  = new String[1];
		names[0] = userNameIn;	
	
		String userName = userNameIn;
        // With no name given, the logged-in user's name is looked up instead. If that is also
        // null, no query runs and null is returned.
        if(userName == null){
        	userName = m_cred.getUserName();
        	if(cslog.tl.isLogging)
        		cslog.trace("using CS userName "+userName,TRACE_CATEGORY,getClass(),"getUserInfo");
        }
        if(userName!=null){
	        // Lowercased before either branch, so the DN used as a base is lowercased too.
	        userName = userName.toLowerCase();
	        String base;
	    	String q; 
	    	// check name to see if it is an LDAP name and whether searching by base DN is allowed
	    	if(DirectoryService.isLDAPName(userName) && ldapsettings.isAllowBaseDNSearch())
	    	{
	    	  // An LDAP-style name is searched directly as the base DN, using the base-search
	    	  // query instead of a name filter.
	    	  base = userName;
	    	  q    = ldapsettings.getLDAPQueryBaseSearch();
	    	}else{
	    		q =  CSEnvLDAPSettings.getQueryString(query, from, CSEnvLDAPSettings.getNameArray(userName));
	    		base = ldapsettings.getSearchBase();
	    	}
	    	
			if(cslog.tl.isLogging)
				cslog.trace("Sending query base="+base+" query="+q,TRACE_CATEGORY,getClass(),"getUserInfo");
			ldapResults = performQuery(names, base,attrib, q);	
        }
		return ldapResults;	
	}
	
	
	/**
     * Performs a user lookup using LDAP
     * Looks up information about the user's mail server and mail file.
     * @param userNameIn
     * @return array of http host name, mail file and http port
     */
	String[] getMailServerFile(String userNameIn)
	{
		HashMap ldapResults	= null;
		String httpHostName = null;
		String[] httpHostAndPort = null;
		String mailServer	= null;
		String mailFile		= null;
	    Vector retV			= null;
		try
		{
			ldapResults = getUserInfo(userNameIn, ldapsettings.getLDAPQueryUserMailServerFileAttrib(),ldapsettings.getLDAPQueryUserMailServerFile(), CSEnvLDAPSettings.LDAPQUERY_USER_MAILSERVERFILE_FROM);
			if (ldapResults != null)
			{
				if(userNameIn == null){ // we used the logged in user.. need to obtain it from the map
					// With no name given, results are keyed by entry name. The last key iterated
					// is taken, which assumes a single match.
					Iterator it = ldapResults.keySet().iterator();
					while (it.hasNext())
					{
						userNameIn = (String)it.next();
					}
				} 			
				// The Vector cast requires the configured attribute list to name at least two
				// attributes: mail server first, then mail file.
				retV	= (Vector)ldapResults.get(userNameIn);
				// Look up the host name for the server and use that to obtain the HTTP_HOST 
				// name record for the http host name and port.
				if (retV != null)
				{
					mailServer	= (String)retV.elementAt(0);
					mailFile	= (String)retV.elementAt(1);
					if(mailServer != null){
						httpHostAndPort = getHttpHostNameAndPort(mailServer);
						httpHostName = httpHostAndPort[0];
						if (httpHostName == null)
						{	
							// default to the server name returned, append the domain if there is no domain
							if(cslog.tl.isLogging)
								cslog.trace("Mail server: " + mailServer + " does not have an http-hostname configured in the Server document. Using domain of request.",TRACE_CATEGORY,getClass(),"getMailServerFile");
							httpHostName = mailServer;
							
							// if the hostname is fully qualified then just use it
							int indexDot = httpHostName.indexOf('.');
							// A host name without a dot gets the requesting host's domain
							// appended. For example, mail1 with a request from pc.example.com
							// becomes mail1.example.com.
							if ( indexDot==-1)
							{
								// if there is no domain on the server name returned, use the domain
								// of the host the request came from.
								String domain = getRequestingHostDomain();
								if(domain != null)
									httpHostName += domain;
							}
						}
						
					}
				} 
				else
					cslog.error("DominoService: getMailServerFile lookup failed.",TRACE_CATEGORY,getClass(),"getMailServerFile");
			}
		}
		catch (Exception ioe)
		{
			cslog.error("DominoService: getMailServerFile Exception",TRACE_CATEGORY,getClass(),"getMailServerFile",ioe);
		}
		// Build the array to be returned
		
		// array of mail server/mail file/port
		// it is possible that nulls will be passed
		String results[]		= new String[3];
		// Always three elements: host, mail file, port. Any of them may be null.
		results[0]	= httpHostName;
		results[1]	= mailFile; 
		// if there is no http-hostname lookup result, the port stays null
	    if(httpHostAndPort != null)
	    	results[2] = httpHostAndPort[1];
	    
	    // post trace saying what is returned.
		if(cslog.tl.isLogging)
			cslog.trace("Returning Mail server: " + httpHostName + ((httpHostAndPort == null)? "" : ":"+httpHostAndPort[1]) + "  file: " + mailFile,TRACE_CATEGORY,getClass(),"getMailServerFile"); 
		
		return results;
	}
	
	
	/**
     * Performs a user lookup using LDAP to look for the email address.
     * @param userNameIn name to look up; if null, the logged in user is used
     * @return the email address, or null if not found
     */
	String getEmailAddress(String userNameIn)
	{
		HashMap ldapResults	= null;
		String emailAddress	= null;
		try
		{
			ldapResults = getUserInfo(userNameIn, ldapsettings.getLDAPQueryUserEMailAddrAttrib(),ldapsettings.getLDAPQueryUserEMailAddr(), CSEnvLDAPSettings.LDAPQUERY_USER_EMAIL_ADDR_FROM);
			if (ldapResults != null)
			{
				if(userNameIn == null){ // we used the logged in user.. need to obtain it from the map
					Iterator it = ldapResults.keySet().iterator();
					while (it.hasNext())
					{
						userNameIn = (String)it.next();
					}
				} 
				// The String cast requires exactly one configured attribute, since more than one
				// would store a Vector.
				emailAddress = (String)ldapResults.get(userNameIn);			
			} 
			else
				cslog.error("lookup failed.",TRACE_CATEGORY,getClass(),"getEmailAddress");
		}
		catch (Exception ioe)
		{
			cslog.error("lookup failed for "+userNameIn,TRACE_CATEGORY,getClass(),"getEmailAddress",ioe);
		}
		return emailAddress;
	}
	
	/**
     * Performs a user lookup using LDAP
     * @param userNameIn
     * @return the distinguished name, or null if not found
     */
	String getDistinguishedName(String userNameIn)
	{
		
		HashMap ldapResults	= null;
		String distinguishedName = null;
		String userName = userNameIn;
		try{
		    if(cslog.tl.isLogging)
		   	 cslog.trace("input userNameIn "+userNameIn,TRACE_CATEGORY,getClass(),"getDistinguishedName");
		    
			if(userNameIn != null && DirectoryService.isLDAPName(userNameIn))
			{
				// A name already in LDAP form is returned without any query.
				distinguishedName = userNameIn;
			}
			else
			{
				String[]  names  = new String[2];
				names[0]	= userNameIn;
				// The "*" pass runs after the name pass and replaces its map with one keyed by
				// entry name. That entry name, not the input, is returned.
				names[1]	= "*";
				
		        if(userName == null){
		        	userName = m_cred.getUserLoginName();
		        	if(cslog.tl.isLogging)
		        		cslog.trace("using CS userloginname "+userName,TRACE_CATEGORY,getClass(),"getDistinguishedName");
		        }
		        String q =  CSEnvLDAPSettings.getQueryString(ldapsettings.getLDAPQueryDistinguishedName(), CSEnvLDAPSettings.LDAPQUERY_DISTINGUISHED_NAME_FROM, CSEnvLDAPSettings.getNameArray(userName));
		        if(cslog.tl.isLogging)
		        	cslog.trace("q value is "+q,TRACE_CATEGORY,getClass(),"getDistinguishedName");
		        String base = null;
		        ldapResults = performQuery(names, base,ldapsettings.getLDAPQueryDistinguishedNameAttrib(), q);	
		        if (ldapResults != null)
				{
					Iterator it = ldapResults.keySet().iterator();
					while (it.hasNext())
					{
						// When several entries match, the last key iterated wins.
						distinguishedName = (String)it.next();
					}
							
				}
				        
			}
		}
		catch (Exception ioe){
		}
		
		return distinguishedName;
	}

	/**
     * Performs a user lookup using LDAP and returns the common name
     * @param userNameIn
     * @return the common name, or null if not found
     */
	String getCommonName(String userNameIn){
		
		String commonName = null;
		
		if(userNameIn != null){
		    Attributes attr = getAttributes(userNameIn);
		    
		    if(attr != null)
		    {
		        try{
		            // Only the first value of the first common name attribute is returned.
		            commonName = (String)attr.get(ldapsettings.getLDAPQueryCommonNameAttrib()[0]).get();
		    }catch (NamingException e)
		    {
		        cslog.error("Problem getting common name for "+userNameIn,TRACE_CATEGORY,getClass(),"getCommonName",e);
		    }
		    
		}
		}
		return commonName;
	}
	
	
	/**
	 * Performs a lookup for the server name passed in, looking in the
	 * server's Server document for an http hostname and port.
	 */
	private String[] getHttpHostNameAndPort(String serverName)
	{
		HashMap ldapResults	= null;
		String[] results = new String[2];
		String httpHostName = null;
		String httpHostPort = null;
		try
		{
			String[]   names  = {"*"};
			
		    if(serverName!=null)
		    {
		        String q =  CSEnvLDAPSettings.getQueryString(ldapsettings.getLDAPQueryHTTPHostName(),CSEnvLDAPSettings.LDAPQUERY_HTTP_HOST_NAME_FROM, CSEnvLDAPSettings.getNameArray(serverName));
		        String base = null;
				if(cslog.tl.isLogging)
					cslog.trace("q value is "+q,TRACE_CATEGORY,getClass(),"getHttpHostNameAndPort");
				ldapResults = performQuery(names, base, ldapsettings.getLDAPQueryHTTPHostNameAttrib(), q);	
				if (ldapResults != null)
				{
					Iterator it = ldapResults.keySet().iterator();
					while (it.hasNext())
					{
						String serverDN = (String)it.next();
						Object values = ldapResults.get(serverDN);
		                // A single configured attribute yields a String holding only the host
		                // name. Otherwise a Vector holds the host name and then the port. When
		                // several servers match, the last one iterated wins.
		                if (values instanceof String)
		                	httpHostName = (String)values;
		                else
		                {
		                	httpHostName = (String)((Vector)values).elementAt(0);
		                	httpHostPort = (String)((Vector)values).elementAt(1);
		                }
					}
							
				}
				
		    }
		
		}
		catch (Exception ioe)
		{
			httpHostName = null;
		}
		
		// array of http-hostname and port
		// it is possible that nulls will be passed
		results[0]	= httpHostName;
		// Always two elements, either of which may be null.
		results[1]	= httpHostPort;
		return results;
	}
	
	/**
	 * Gets the domain name of the requesting host.
	 * @return  The domain name (starting with the dot) of the requesting host,
	 * null if no domain was obtainable.
	 */
	private String getRequestingHostDomain()
	{
		
		String domain = null;
		String requestingHost = m_cred.getRequestingHost();
		if(requestingHost != null)
		{
			// The domain keeps its leading dot and everything after the first dot. For example,
			// host.sub.example.com gives .sub.example.com.
			int indexDot = requestingHost.indexOf('.');
			if(indexDot != -1)
				 domain = requestingHost.substring(indexDot);
		}
		return domain; 
	}
	
	/**
	 * Builds the Domino abbreviated name from the canonical (X500) name
	 * of a user, group or server. Escaped characters are taken into account.
	 * 
	 */
	final String     getDominoName(String fullname)
    {
	    if(cslog.tl.isLogging)
	    	cslog.trace("fullname = "+fullname,TRACE_CATEGORY,getClass(),"getDominoName");
	    
        // A null or empty name is returned unchanged, so callers can pass a lookup result straight
        // through.
        if (fullname==null || fullname.length()<1){
    	    if(cslog.tl.isLogging)
            	cslog.trace("in valid fullname = "+fullname,TRACE_CATEGORY,getClass(),"getDominoName");
            return(fullname);
        }

        char cfullname[] = fullname.toCharArray();
        int namelength = fullname.length();

        // Build shortname by scanning for known tokens - check for escapes
        StringBuffer dominoName = new StringBuffer();

        boolean inAttrName = true;
        boolean escaped = false;
        // Scans the canonical name once. Attribute names such as "cn=" or "ou=" are dropped,
        // commas become '/', and a backslash copies the next value character literally. For
        // example, cn=x\,y,ou=z,o=w becomes x,y/z/w. A backslash is treated as an escape only
        // inside values.
        for (int i = 0; i < namelength; i++)
        {
            char c = cfullname[i];
            if (escaped)
            {
                if (!inAttrName)
                    dominoName.append(c);
                escaped = false;
            }
            else if (inAttrName)
            {
                inAttrName = (c != '=');
            }
            else if (c == '\\')
            {
                escaped = true;
            }
            else if (c == ',')
            {
                dominoName.append('/');
                inAttrName = true;
            }
            else
            {
                dominoName.append(c);
            }
        }
    	if(cslog.tl.isLogging)
    		cslog.trace("returning "+dominoName.toString(),TRACE_CATEGORY,getClass(),"getDominoName");
        return dominoName.toString();
    }
	
	
	/**
	 * DominoLDAPHelper.performQuery
	 * Does the actual LDAP direct query
	 * @param names are the names to be looked up.
	 * @param customBase is the base to be used in the LDAP query
	 * @param attributestoLookUp is a list of attributes to be returned
	 * for the search
	 * @param customQuery is the query to be used
	 * @return HashMap of map entries obtained for the requested lookup.
	 */
	private HashMap performQuery(String[] names, String customBase, String[] attributestoLookUp, String customQuery)
	{
		NamingEnumeration results = null;
		String query    = null;
		String base = "";
		String name   	= "";
		String nameIn   	= "";
		
		HashMap ldapResults	= null;
		// Without a connector no search is possible and null is returned.
		DominoLDAPConnector ldap    = getDominoLDAPConnector();
		
		if(ldap == null){
			return ldapResults;
		}
		
		String fullname = null;

		int sz = names.length;
		// Each name is searched separately. An exception is logged and the loop moves on to the
		// next name instead of ending the query.
		for(int k=0;k<sz;k++)
		{	
		    try{
				 nameIn = names[k];
				if(cslog.tl.isLogging)
					cslog.trace("nametoQuery - nameIN: "+ nameIn,TRACE_CATEGORY,getClass(),"performQuery");
				boolean addbase = false;			
				// convert an abbreviated name to canonical form and take its CN as the base
				if(nameIn != null)
				{ 
					 // Reset so that a base derived from an earlier name does not carry over to
					 // this one.
					 base = ""; // if we have multiple names to search then we need to re-intialize base name
					// A Notes name containing '/' is converted to canonical form with ','
					// separators (an abbreviated one gets its attribute names) before its CN is
					// taken as the search base. Names already in LDAP form are used as they are.
					if(!DirectoryService.isLDAPName(nameIn) && nameIn.indexOf("/")!=-1){
						fullname = nameIn.indexOf('=') == -1 ? DominoLDAPConnector.DNAbbrevToCanonical(nameIn,',') : nameIn.replace('/', ',');	
						addbase = true;					
					}else
					fullname = nameIn;
					
					StringBuffer sbase = new StringBuffer();
					CSEnvLDAPSettings.getCN(fullname,sbase);
					base = sbase.toString();
					if(cslog.tl.isLogging)
						cslog.trace("name: "+name+" base: "+base,TRACE_CATEGORY,getClass(),"performQuery");
				}
				
				// Use the custom query if one was passed in, otherwise fall back
				// to the last resort query.
				if(customQuery != null && customQuery.length() > 0)
				{
					query = customQuery;
				}else if (fullname == null || fullname.length() <= 0){
					if(cslog.tl.isLogging)
						cslog.trace("Invalid query - skipping",TRACE_CATEGORY,getClass(),"performQuery");
					continue;// invalid search string.. skip this name
				}else{
					query = CSEnvLDAPSettings.getQueryString(ldapsettings.getLDAPQueryLastResort(), CSEnvLDAPSettings.LDAPQUERY_LAST_RESORT_FROM, CSEnvLDAPSettings.getNameArray(fullname));		
				}
				
				if (attributestoLookUp!=null)
				{		
					SearchControls constraints = ldap.getConstraints();	
					constraints.setReturningAttributes(attributestoLookUp);
				}
				
				if(cslog.tl.isLogging)
				{
					StringBuffer sb = new StringBuffer("attributestoLookUp: {\"");
					if (attributestoLookUp.length > 0)
						sb.append(attributestoLookUp[0]);
					for (int j=1; j<attributestoLookUp.length; j++)
						sb.append("\",\"").append(attributestoLookUp[j]);
					sb.append("\"}");
					cslog.trace(sb.toString(),TRACE_CATEGORY,getClass(),"performQuery");
				}
				
				// if a custom base is to be used without searching..
				if(customBase != null)
					base = customBase;
					
				if(cslog.tl.isLogging)
					cslog.trace("ldap.doSearch : base: "+base+" query: "+query,TRACE_CATEGORY,getClass(),"performQuery");
				results = ldap.doSearch(base, query);	
				if(cslog.tl.isLogging)
					cslog.trace("ldap.doSearch : "+((results == null)?"nothing":"entries") + " found",TRACE_CATEGORY,getClass(),"performQuery");
				Vector attribsV = null;// vector of values for each attribute
				
				
				if(results != null) 
				{
					
					// A new map is created for each name whose search returns results, so the
					// returned map holds only the entries of the last such name.
					ldapResults = new HashMap();
					// iterate through each person and build array of attribs
					while(results.hasMore())
					{
						// Entries without a name or without attributes are skipped and never reach
						// the map.
						SearchResult si = (SearchResult)results.next();
						String tempname = si.getName();
						if (tempname == null || tempname.length() == 0){
							continue;
						}
						String retName = null; // name to return
						Attributes attrs = si.getAttributes();
						if(attrs == null || attrs.size() == 0)
						{
							continue;
						}
						// Holds one slot per requested attribute, in request order, with null
						// where the entry lacks that attribute. An entry with more than one
						// requested attribute is stored as this Vector; otherwise only its single
						// value, possibly null, is stored. Callers cast the map value to match.
						attribsV = new Vector();
						for(int j = 0; j < attributestoLookUp.length; j++)
						{
							String attrId = attributestoLookUp[j];
							Attribute attr = attrs.get(attrId);
							if (attr != null && attr.size() > 0) 
							{
								StringBuffer val = new StringBuffer();
								Enumeration values = attr.getAll();
				 		        		
								// Each value is inserted at the front, so multiple values come out
								// reversed and joined by ':'. For example, values a, b, c give
								// "c:b:a".
								while (values.hasMoreElements())
								{
									if (val.length() > 0)    
										val.insert(0,":");		
									val.insert(0,(String)values.nextElement());		
								}
								// add to map -- eg. mailserver/mailfile, groupname, email addr...		
								attribsV.addElement(val.toString());
							} 
							else
							{
								attribsV.addElement(null);
							}
						} // attributes for an entry	
							
						// after having obtained all attributes for the one entry, 
						// determine what to actually return for that entry
						if(nameIn == null || nameIn.equalsIgnoreCase("*")){// all names have beeen requested
							// For a null or "*" name the map key is the entry's own name, so
							// several entries can be returned. For any other name the key is the
							// name exactly as passed in, so every match lands on that one key.
							if(addbase)
								tempname = getDominoName(tempname);
							// return as shortname
							retName = tempname;
						}else// a single name was requested -- return then name as requested 
						{
							retName = nameIn;// return as received
						}
						// order of value mattters
						if(attribsV!=null && attribsV.size() > 1)
							ldapResults.put(retName, attribsV);
						else 
							ldapResults.put(retName, attribsV.elementAt(0));
					}// end iterating through all returned entries
				}
				else
				{
					cslog.trace("No matches were found.",TRACE_CATEGORY,getClass(),"performQuery");
				}
				} 
			    catch(Exception resultsexception)
				{
					cslog.error("No matches were found.",TRACE_CATEGORY,getClass(),"performQuery",resultsexception);
				}
		} // end iterating through list of names to be queried
		return ldapResults;
	}

	/**
	 * Obtain attributes based on name
	 * @param name
	 * @return the attributes, or null if no connector is available
	 */
	Attributes getAttributes(String name)
    {
	    DominoLDAPConnector ldap = getDominoLDAPConnector();
		if(ldap == null)
			return null;
		return ldap.getAttributes(name);
    }
}// class DominoLDAPHelper
