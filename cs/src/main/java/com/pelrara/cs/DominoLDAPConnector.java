package com.pelrara.cs;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

/*
 * Connection to the LDAP
 */
class DominoLDAPConnector {
	
    private Hashtable env = null;
    private SearchControls m_constraints = null;
    private DirContext m_ctx = null;
    private String m_hostname = "";
    private String m_portnumber = DEFAULT_PORT;
    
    private CSCredentials m_cred = null;    
    private boolean m_isSecure = false;
    private Object m_Cache = null;

    static final String DEFAULT_PORT = "389";
    
    //Secure SSL port
    static final String DEFAULT_SSL_PORT = "636";
    
    static final int LDAP_CONNECTED = 0;
    static final int LDAP_NOT_CONNECTED = 1;
    static final int LDAP_FAILED_AUTHENTICATION = 2;
    
    // default global cache size for LDAP
    static final int DEFAULT_GLOBAL_CACHE_SIZE = 6000;
    
    // default server host cache size for LDAP
    static final int DEFAULT_SERVERLIST_CACHE_SIZE = 3000;
    
    // default group host cache size for LDAP
    static final int DEFAULT_GROUP_CACHE_SIZE = 2000;
    
    private static int s_GlobalCacheSize = DEFAULT_GLOBAL_CACHE_SIZE;
    private static int s_ServerListCacheSize = DEFAULT_SERVERLIST_CACHE_SIZE;
    private static int s_GroupCacheSize = DEFAULT_GROUP_CACHE_SIZE;
    
    private static final String DIR_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    
    private boolean m_btryAnonymousAccess = false;
    
    //  Attribute cache data
    private static final Object s_DataLock = new Object();
    private static boolean s_isInitialized = false;

    // Group cache data
    private static final Object s_GroupDataLock = new Object();
    private static boolean s_isGroupInitialized = false;

    // Server cache data
    private static final Object s_ServerListDataLock = new Object();
    private static boolean s_isServerListInitialized = false;

    private static final String TRACE_CATEGORY = "CS.LDAP";
    

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor/initializer methods.
    //
    //  
    // ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor for a Domino LDAP connector. This class performs selected LDAP operations. This
     * call will throw an exception if the connection fails.
     * 
     * @param cred
     *            the credentials to log in with.
     * @param host
     *            a String, the LDAP host name, i.e. ldap.example
     * @param ldapsettings
     *            the port, SSL and anonymous access settings.
     * @exception Exception
     *                thrown if connection fails.
     */
    DominoLDAPConnector(
    		CSCredentials cred,
            String host, 
            CSEnvLDAPSettings ldapsettings) throws Exception {
    	
        if (cslog.tl.isLogging)
            cslog.trace("server=" + host + " sslflag="+ ldapsettings.isSSL() +
                         " port=" +ldapsettings.getPort() + " anonymousflag="+ ldapsettings.isAnonymous(),
                         TRACE_CATEGORY, getClass(), "DominoLDAPConnector");
        
        setHostname(host);
        
        // A port from the settings becomes the URL port, and setPortnumber trims it.
        if (ldapsettings.hasValidPort())
            setPortnumber(Integer.toString(ldapsettings.getPort()));
        if(m_portnumber == null || m_portnumber.length() <=0)
            m_portnumber = DEFAULT_PORT;
        
        if(ldapsettings.isSSL()){
                //If using SSL and no port is set, use DEFAULT_SSL_PORT.
                if(m_portnumber == null || m_portnumber.length() <=0)              
                        m_portnumber = DEFAULT_SSL_PORT;
                
                // Secure mode adds the "ssl" protocol to the environment built in connect().
                setSecure(ldapsettings.isSSL());
        }
        
        m_cred = cred;
        
        // The first attempt always uses credentials, because the anonymous flag is still false
        // here.
        int ldapConnectionStatus = connect();
        
        if (cslog.tl.isLogging)
            cslog.trace("ldapConnectionStatus: " + ldapConnectionStatus + " host: " + host + ":" + m_portnumber,
                         TRACE_CATEGORY, getClass(), "DominoLDAPConnector");
        
        if(ldapConnectionStatus != LDAP_CONNECTED){    
                // The flag is set before reconnecting because connect() reads it to choose "none"
                // authentication. It stays set after a successful anonymous connection, so later
                // reInitialize() calls also connect anonymously.
                if (ldapsettings.isAnonymous()) {
                    m_btryAnonymousAccess = true;
                    // LDAP connection failed, let's try again with anonymous
                    if (cslog.tl.isLogging)
                        cslog.trace( "trying to connect again with anonymous",
                                 TRACE_CATEGORY, getClass(), "DominoLDAPConnector");
                    
                    try {
                        ldapConnectionStatus = reInitialize();
                        if (cslog.tl.isLogging)
                            cslog.trace("connectionstatus is "+ ldapConnectionStatus,
                                 TRACE_CATEGORY, getClass(), "DominoLDAPConnector");
                            
                    } catch (Exception ex) {
                        cslog.error("Failed to make anonymous connection to LDAP host: " + host + ":" + m_portnumber,
                                TRACE_CATEGORY, getClass(), "DominoLDAPConnector");
                        m_btryAnonymousAccess = false;
                    }
                }
        }
        
            
        // Any status other than LDAP_CONNECTED aborts construction, including
        // LDAP_FAILED_AUTHENTICATION from the anonymous attempt.
        if (ldapConnectionStatus != LDAP_CONNECTED)
            throw new Exception("Connection to Domino LDAP Failed");
    }

    /**
     * Drops the current context and connects again with the current settings. Returns
     * LDAP_NOT_CONNECTED if anything throws.
     */
    int reInitialize() {
        int retStatus = LDAP_NOT_CONNECTED;
        try {
            disconnect();
            retStatus = connect();
        } catch (Exception e) {
            cslog.error("Connection to Domino LDAP Failed", TRACE_CATEGORY, getClass(), "reInitialize");
        }
        return retStatus;
    }
    
    /**
     * Connect to the Domino LDAP host.
     * 
     * @return int LDAP_CONNECTED, LDAP_NOT_CONNECTED or LDAP_FAILED_AUTHENTICATION
     */
    int connect() {
        try {
            String userName = null;
            String password = null;

            // A fresh environment for each attempt keeps credentials or the authentication mode of
            // an earlier attempt out of this one.
            env = new Hashtable<Object, Object>();
            env.put(Context.REFERRAL, "follow");

            String ldap_username = m_cred.getLDAPUserName();
            String ldap_password = m_cred.getLDAPPassword();
            // The master LDAP account is used only when both its name and its password are
            // non-empty. Otherwise the user's own credentials are used.
            if (ldap_username != null && ldap_username.length() > 0
                && ldap_password != null && ldap_password.length() > 0) {
                    if (cslog.tl.isLogging)
                        cslog.trace( "using master ldap credentials - user " + ldap_username,
                                 TRACE_CATEGORY, getClass(), "connect");
                    userName = ldap_username;
                    password = ldap_password;
            } else {
                    userName = m_cred.getUserName();
                    password = m_cred.getPassword();
            }

            // An invalid name is only logged here. The null check below decides whether a bind is
            // attempted.
            if (userName == null || userName.length() <= 0)
                cslog.error("invalid userName = " + userName, TRACE_CATEGORY, getClass(), "connect");

            // Names are lowercased and get a "cn=" prefix unless "cn=" already occurs anywhere in
            // them. For example, "Admin" becomes "cn=admin".
            if (null != userName) {
                userName = userName.toLowerCase(); // because Don't care about case
                
                if (userName.indexOf("cn=") == -1) // no cn in it, need to add
                    userName = "cn=" + userName;
            }
            
            //Anonymous authentication only when the flag is set; otherwise missing credentials mean no connection
            if (m_btryAnonymousAccess || userName == null || password == null) {
                // Without the anonymous flag, a missing name or password returns
                // LDAP_NOT_CONNECTED before any network call. In anonymous mode the computed
                // credentials are not sent.
                if (!m_btryAnonymousAccess) {
                    cslog.trace("LDAP not connected - configuration parameters:",
                                 TRACE_CATEGORY, getClass(), "connect");
                    cslog.trace(" m_btryAnonymousAccess: " + m_btryAnonymousAccess,
                                 TRACE_CATEGORY, getClass(), "connect");
                    cslog.trace(" userName : " + userName,
                                 TRACE_CATEGORY, getClass(), "connect");
                    return LDAP_NOT_CONNECTED;
                } else {
                    if (cslog.tl.isLogging)
                        cslog.trace("trying anonymous ",
                                 TRACE_CATEGORY, getClass(), "connect");
                    env.put(Context.SECURITY_AUTHENTICATION, "none");
                }
            } else {
                env.put(Context.SECURITY_AUTHENTICATION, "simple");
                env.put(Context.SECURITY_PRINCIPAL, userName);
                env.put(Context.SECURITY_CREDENTIALS, password);
            }

            if (m_isSecure)
                env.put(Context.SECURITY_PROTOCOL, "ssl");

            // Specify 'subtree scope' for searches... 
            
            m_constraints = new SearchControls();
            // Searches through doSearch cover the whole subtree under the base. Each connect
            // replaces these controls, which discards any set through setConstraints.
            m_constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // setup the enviornment for lookup
            env.put(Context.INITIAL_CONTEXT_FACTORY, DIR_CONTEXT_FACTORY);

            String ldapURL = "ldap://" + m_hostname + ":" + m_portnumber;
            env.put(Context.PROVIDER_URL, ldapURL);

            // Create the initial default context
            m_ctx = new InitialDirContext(env);

            if (cslog.tl.isLogging) {
                // never write the password to the log
                Hashtable loggedEnv = new Hashtable(m_ctx.getEnvironment());
                loggedEnv.remove(Context.SECURITY_CREDENTIALS);
                cslog.trace( "default environment: " + loggedEnv,
                         TRACE_CATEGORY, getClass(), "connect");
            }
            return LDAP_CONNECTED;
            
        }
        catch (PartialResultException pe) {
            cslog.trace("haven't yet connected.",
                         TRACE_CATEGORY, getClass(), "connect");
            cslog.trace( "LDAP Connection failed (Partial Ex) = " + pe.toString(),
                     TRACE_CATEGORY, getClass(), "connect");
            String explanation = pe.getExplanation();
            cslog.trace( "LDAP Connection failed - explanation = " + explanation,
                    TRACE_CATEGORY, getClass(), "connect");
            m_ctx = null;
            if (m_btryAnonymousAccess)
                return  LDAP_FAILED_AUTHENTICATION;
            else 
                return LDAP_NOT_CONNECTED;
        }
        catch (AuthenticationException je) {
            cslog.trace("haven't yet connected.",
                     TRACE_CATEGORY, getClass(), "connect");
            cslog.trace( "LDAP Connection failed (Authentication Ex) = " + je.toString(),
                TRACE_CATEGORY, getClass(), "connect");
            String explanation = je.getExplanation();
            cslog.trace( "LDAP Connection failed - explanation = " + explanation,
                TRACE_CATEGORY, getClass(), "connect");
            m_ctx = null;
            if (m_btryAnonymousAccess)
                return  LDAP_FAILED_AUTHENTICATION;
            else
                return LDAP_NOT_CONNECTED;
        }
        catch (CommunicationException ce) {
            // Network failures always report LDAP_NOT_CONNECTED. The other failures report
            // LDAP_FAILED_AUTHENTICATION in anonymous mode.
            String explanation = ce.getExplanation();
            cslog.trace( "LDAP Connection failed (Communuication Ex): " + ce.toString(),
                 TRACE_CATEGORY, getClass(), "connect");
            cslog.trace( "LDAP Connection failed - explanation = " + explanation,
                TRACE_CATEGORY, getClass(), "connect");
            m_ctx = null;
            return LDAP_NOT_CONNECTED;
        }
        catch (NamingException ae) {
            cslog.trace("haven't yet connected.",
                     TRACE_CATEGORY, getClass(), "connect");
            cslog.trace( "LDAP Connection failed (Naming Ex) = " + ae.toString(),
                         TRACE_CATEGORY, getClass(), "connect");
            String explanation = ae.getExplanation();
            cslog.trace( "LDAP Connection failed - explanation = " + explanation,
                    TRACE_CATEGORY, getClass(), "connect");
            
            m_ctx = null;
            if (m_btryAnonymousAccess)
                return  LDAP_FAILED_AUTHENTICATION;
            else
                return LDAP_NOT_CONNECTED;
        }
        catch (Exception e) {
                cslog.trace("DominoLDAPConnector:  connection attempt not successful",
                             TRACE_CATEGORY, getClass(), "connect");
                cslog
                        .trace("DominoLDAPConnector - LDAP Connection failed (General Ex) = "+ e.toString(),
                             TRACE_CATEGORY, getClass(), "connect");
                m_ctx = null;
                if (m_btryAnonymousAccess)
                    return  LDAP_FAILED_AUTHENTICATION;
                else
                    return LDAP_NOT_CONNECTED;
            }
    }

    /**
     * Drop the connection to a particular LDAP, harmless if there was no connection
     *  
     */
    void disconnect() {
        // Close errors are ignored, and m_ctx is always null afterwards.
        try {
                if (m_ctx != null) 
                        m_ctx.close();
        } catch (Exception e) {
            // no use for handling here
        }
        m_ctx = null;
    }

    /**
     * Perform a LDAP search based on the base and filters, note handling of NamingEnumeration
     * occurs at the calller site
     * 
     * @param ldapbase
     *            base for search, i.e. "ou=users, ou=cs sales, ou=applications, o=acme "
     * @param ldapfilter
     *            filter for the search, i.e. "(uid=<user id>)"
     * @return NamingEnumeration - null if there is no connection or the search fails, the
     *         search results otherwise
     */
    NamingEnumeration doSearch(String ldapbase, String ldapfilter) {
        // Returns null when there is no connection or the search throws. The caller iterates and
        // closes the returned enumeration.
        if (m_ctx == null) {
            return null;
        }
        try {
            if (cslog.tl.isLogging){
                cslog.trace( "Sending request for " + ldapbase + ", " + ldapfilter,
                             TRACE_CATEGORY, getClass(), "doSearch");
            }
            return m_ctx.search(ldapbase, ldapfilter, getConstraints());
        } catch (Exception e) {
            // no use for handling here
        }
        return null;
    }
    
    /**
     * Null without a connected context. The attributes are returned even if the trace listing
     * fails, because a is already set when its NamingException is caught here.
     */
    Attributes getAttributes(String dn) {
        Attributes a = null;
        if (m_ctx == null)
            return a;
        try {
                a = m_ctx.getAttributes(dn);
                
                if(cslog.tl.isLogging)
                    listAttributes(a);
                
        } catch (NamingException e) {
            cslog.error("Problem getting attributes for " + dn,
                    TRACE_CATEGORY, getClass(), "getAttributes", e);
        }
        return a;
    }
    
    /**
     * Writes one trace line per attribute id and one per value.
     */
    private  Attributes listAttributes (Attributes attrs) throws NamingException {
        
        if(attrs == null)
            cslog.trace("Found no attrubutes",
                         TRACE_CATEGORY, getClass(), "getAttributes");
        
        NamingEnumeration ne = attrs.getIDs();
        
        cslog.trace("Found following attrubutes",
                     TRACE_CATEGORY, getClass(), "getAttributes");
        
        Attribute attr;
        String id;
        while (ne.hasMoreElements()) {
                id = (String) ne.nextElement();
                attr = attrs.get(id);

                cslog.trace("\t" + id + " : " + attr.getID(),
                             TRACE_CATEGORY, getClass(), "getAttributes");
                
                NamingEnumeration ne2 = attr.getAll();
                while(ne2.hasMoreElements())
                    cslog.trace("\t\t" + ne2.nextElement(),
                         TRACE_CATEGORY, getClass(), "getAttributes");
        }
        return attrs;
    }
    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // Get/Set methods.
    //
    //  
    // ///////////////////////////////////////////////////////////////////////////////////////////////

    DirContext getContext() {
        return m_ctx;
    }

    SearchControls getConstraints() {
        return m_constraints;
    }

    void setConstraints(SearchControls newConstraints) {
        m_constraints = newConstraints;
    }

    private String getHostname() {
        return m_hostname;
    }

    private String getPortnumber() {
        return m_portnumber;
    }

    private void setHostname(String newValue) {
        m_hostname = newValue;
    }

    /**
     * A null or empty value is ignored, and the previous port is kept.
     */
    private void setPortnumber(String newValue) {
        if (newValue == null || newValue.length() <=0)
            return;
        
        newValue=newValue.trim();

        m_portnumber = newValue;
    }

    private void setSecure(boolean isSecure){
        m_isSecure = isSecure;
    }

    private boolean isSecure(){
        return m_isSecure;
    }

    private void setCache(Object cache){
        m_Cache = cache;
    }

    private Object getCache(){
        return m_Cache;
    }
    
    private void removeCache() {
        try{
            // The cache entry is removed from the context only when both exist. m_Cache is cleared
            // either way.
            if(null!=m_Cache && null!=m_ctx)
                  m_ctx.removeFromEnvironment("java.naming.control.cache");            
        }
        catch (Exception e) {
            cslog.error("LDAPDatabaseType.exception while removing LDAP cache" + e,
                TRACE_CATEGORY, getClass(), "removeCache", e);
           
        }
        m_Cache = null;
    }

    /**
     * The cache is stored even without a context, but it reaches the environment only when a
     * context exists.
     */
    private void addCache(Object cache){
        setCache(cache);
        try{
            if(null!=m_Cache && null!=m_ctx)
                m_ctx.addToEnvironment("java.naming.control.cache",m_Cache);            
        }
        catch (Exception e) {
            cslog.error("LDAPDatabaseType.exception while adding LDAP cache to environment" + e,
              TRACE_CATEGORY, getClass(), "addCache", e);
         
        }

    }
    
    /*
     * Convert an abbreviated Domino name (i.e. "user/unit/org/country") into canonical form.
     */
    static String DNAbbrevToCanonical(String DNName, char xSep) {
        
        // The first token is the most probable userid, which we make the CN.
        // The lastmost token is guaranteed to be the most general (i.e. country)
        //  The last second token is thus the more specific of the lastmost.  
        //  if IsCountrySpec( lastmost ) then 
        //      treat the second last token as an O
        //  else
        //      treat the second last token as another OU

        boolean escapeFound = false;
        int escIndex;

        // Surrounding blanks are dropped, so an empty or blank name yields "".
        DNName = DNName.trim();

        if (DNName.length() == 0){
            return "";
        }

        // hide escaped separators ("$/") from the tokenizer; they are restored at the end
        escIndex = DNName.indexOf("$/");
        while (escIndex != -1) {
            escapeFound = true;
            // The "$" stays and the "/" becomes a tab, so "a$/b" turns into "a$\tb". The tab is
            // turned back at the end, so the output keeps "$/".
            DNName = DNName.substring(0, escIndex + 1) + "\t" + DNName.substring(escIndex + 2);
            escIndex = DNName.indexOf("$/");
        }

        // StringTokenizer skips empty tokens, so "a//b" yields two tokens.
        StringTokenizer DNTok = new StringTokenizer(DNName, "/");
        String NextToken, LastToken, sR;

        int DNTokensLeft = DNTok.countTokens();

        StringBuffer sResult = new StringBuffer(DNTokensLeft * 4 + DNName.length());

            // The first token always becomes the CN.
            sResult.append("CN=").append(DNTok.nextToken());
            DNTokensLeft--;

        // Only a token of exactly two characters is taken as a country. With ',' as xSep,
        // "user/org" gives "CN=user,O=org" and "user/US" gives "CN=user,C=US".
        if (DNTokensLeft == 1) {
            // just two tokens above...
            LastToken = DNTok.nextToken();
            if (LastToken.length() == 2) {
                sResult.append(xSep).append("C=").append(LastToken);

            } else {
                sResult.append(xSep).append("O=").append(LastToken);
            }
        } else if (DNTokensLeft > 0) {

            // more than two tokens above.

           
                while (DNTokensLeft > 2) {
                    // Every token except the last two becomes an OU, in order.
                    sResult.append(xSep).append("OU=").append(DNTok.nextToken());
                    DNTokensLeft--;
                }

            NextToken = DNTok.nextToken();
            LastToken = DNTok.nextToken();

            // With ',' as xSep, "user/unit/org/US" gives "CN=user,OU=unit,O=org,C=US" and
            // "user/unit/org" gives "CN=user,OU=unit,O=org".
            if (LastToken.length() == 2) {
                // the last token is the most general/extended. Given our assumption
                // that the country is in the last token, then the nexttoken is the
                // organization

                sResult.append(xSep).append("O=").append(NextToken);
                sResult.append(xSep).append("C=").append(LastToken);
            } else {
                // the last token is NOT a country, so it is the organization
                //  and the next token is another OU
                sResult.append(xSep).append("OU=").append(NextToken);
                sResult.append(xSep).append("O=").append(LastToken);
            }
        }

        

        sR = sResult.toString();

        if(escapeFound)
            sR = sR.replace('\t', '/');

        return sR;
    }
}
