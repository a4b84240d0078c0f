/*
 * Provides directory, view and document access to one Domino server by combining a lazily built
 * SessionHelper session, HTTP requests to the server's web engine, and a DocumentHelper created on
 * that session. Database, QuickPlace and aliased view queries go straight to the session helper.
 * The plain view list is fetched from the database's default outline as XML and parsed with a
 * parser borrowed from a shared ParserPool. Document, ACL and database changes go through the
 * document helper. init must run before any other instance method because it stores the
 * credentials, server name, settings and URL protocol; cleanup drops the helpers so the next call
 * rebuilds them.
 */
package com.pelrara.cs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import lotus.domino.Session;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DominoOnlyService implements CSBaseService
{
	/**
	 * Package-private, so instances come from code in this package, and the object is unusable
	 * until init has been called.
	 */
	DominoOnlyService(){}
	
	public void init(CSCredentials cred, String server, CSEnvironmentSettings cses)
	{
		// The cast throws ClassCastException unless the settings object is server settings, so
		// callers must pass that kind.
		m_serverSettings = (CSEnvironmentServerSettings)cses;
		m_cred = cred;
		m_server = server;
		m_URLprotocol = (new StringBuffer().append(m_serverSettings.getProtocol()).append("://")).toString();
		m_ppool = ParserPool.getParserPool();
	}
	
	/**
	 * Cleans the session helper before dropping the document helper built on it, then the LDAP
	 * helpers and the view info; each reference is set to null so later calls recreate what they
	 * need through the lazy getters.
	 */
	public void cleanup()
	{
		if (m_corbaHelper != null) {m_corbaHelper.cleanup(); m_corbaHelper = null;}
		m_documenthelper = null; // built on the session just recycled
		if (m_ldapHelper != null) {m_ldapHelper.cleanup(); m_ldapHelper = null;}
		if (m_customLDAPHelper != null) {m_customLDAPHelper.cleanup(); m_customLDAPHelper = null;}
		if (m_viewInfo != null) {m_viewInfo.cleanup(); m_viewInfo = null;}
		// Only the reference to the shared pool is dropped; getViewsFromXML fetches the pool again
		// on its next call.
		if (m_ppool != null) {m_ppool = null;}
	}
	
	/**
	 * Creates the helper once and reuses it until cleanup, so every method below shares one
	 * session.
	 */
	SessionHelper getSessionHelper()
	{
		if (m_corbaHelper == null) m_corbaHelper = new SessionHelper(m_cred, m_server);
		return m_corbaHelper;
	}
	
	/**
	 * Returns the session held by the shared helper, the same session the document helper is built
	 * on; null comes back when the helper has none.
	 */
	public Session getSessionObject()
	{
		if (m_corbaHelper == null) m_corbaHelper = getSessionHelper();
		
		Session retVal = null;
		if (m_corbaHelper != null) retVal = m_corbaHelper.getSession();
		
		return retVal;
	}
	
	/**
	 * Like the methods that follow, this ensures the helper exists and returns its answer
	 * unchanged, here the databases matching the template filter.
	 */
	public String[] getCompleteDatabases(String templateFilter)
	{
		if (m_corbaHelper == null) m_corbaHelper = getSessionHelper();

		String[] retVal = null;
		if (m_corbaHelper != null) retVal = m_corbaHelper.getCompleteDatabases(templateFilter);
		
		return retVal;
	}

	/**
	 * The map comes from the helper's directory walk, restricted by the template filter and the
	 * starting directory.
	 */
	public HashMap getDatabases(String templateFilter, String startDirectory)
	{
		if (m_corbaHelper == null) m_corbaHelper = getSessionHelper();
		
		HashMap retVal = null;
		if (m_corbaHelper != null) retVal = m_corbaHelper.getDbDirectories(templateFilter, startDirectory);
		
		return retVal;
	}
	
	public String[] getQuickPlaceDatabases()
	{
		if (m_corbaHelper == null) m_corbaHelper = getSessionHelper();

		String[] retVal = null;
		if (m_corbaHelper != null) retVal = m_corbaHelper.getQuickPlaceDatabases();
		
		return retVal;
	}
	
	public String[] getQuickPlaceComponents(String database)
	{
		if (m_corbaHelper == null) m_corbaHelper = getSessionHelper();

		String[] retVal = null;
		if (m_corbaHelper != null) retVal = m_corbaHelper.getQuickPlaceComponents(database);
		
		return retVal;
	}
	
	public String getCompleteQuickPlaceComponents(String database)
	{
		if (m_corbaHelper == null) m_corbaHelper = getSessionHelper();

		String retVal = null;
		if (m_corbaHelper != null) retVal = m_corbaHelper.getCompleteQuickPlaceComponents(database);
		
		return retVal;
	}
	
	/**
	 * Both flags go to the helper unchanged, and the result is whatever map getViews builds.
	 */
	public HashMap getDatabaseViewsWithAliases( String dbName
										      , boolean showHiddenViews
										      , boolean showCATsInViews )
	{
		if (m_corbaHelper == null) m_corbaHelper = getSessionHelper();
		
		HashMap retVal = null;
		if (m_corbaHelper != null) retVal = m_corbaHelper.getViews( dbName
		          														  , showHiddenViews
																          , showCATsInViews );
		
		return retVal;
	}
	
	public HashMap getDatabaseViews(String dbName)
	{
		// Views are read through the web server's outline XML
		return getViewsFromXML(dbName);
	}
	
	private HashMap getViewsFromXML(String dbName)
	{
		HashMap retVal = null;
		InputStream in = null;
		try
		{	
			// The https check runs only when this method is the first to create the helper; if
			// another call built it earlier, the protocol stored by init is kept.
			if (m_corbaHelper == null)
			{	m_corbaHelper = getSessionHelper();

				//Switch to https when the session helper reports it
				if (m_corbaHelper.getHTTPSpro()) m_URLprotocol = "https://";
			}
			
			StringBuffer url = new StringBuffer(m_URLprotocol);
			url.append(m_server);
			url.append("/");
			url.append(dbName);
			url.append("/$defaultoutline?readentries");
			
			// The request is opened with the stored credentials, and the buffered stream is what
			// the parser reads.
			PortalURLConnection connection = new PortalURLConnection(url.toString(), m_cred);
			if (cslog.tl.isLogging) cslog.trace( ( new StringBuffer("opening connection to: ").append(url.toString()) ).toString() );
			in = new BufferedInputStream(connection.openConnection());
			if (m_ppool == null) m_ppool = ParserPool.getParserPool(); // released by cleanup()
			XMLReader parser = m_ppool.getParser();
			// The map is created empty before parsing and filled by the handler, which also
			// receives the parser's errors.
			retVal = new HashMap();
	        XMLViewsHandler handler = new XMLViewsHandler(retVal);
	        parser.setContentHandler(handler);
	        parser.setErrorHandler(handler); 
		    try
		    {	parser.parse(new InputSource(in)); 
		    }
		    finally
		    {	m_ppool.returnParser(parser); // a failed parse too
		    }
		}
		catch(Exception e)
		{
			// Any failure, whether from the connection, the parser or the handler, makes the
			// method return null instead of a map that may hold only part of the views.
			cslog.error("Exception reading the views of " + dbName, e);
			retVal = null;
		}
		finally
		{
			// The stream is closed on every path, and an error while closing is ignored so it
			// cannot replace the result.
			if (in != null) try { in.close(); } catch (IOException e) {}
		}
		
		return retVal;
	}
	
	/**
	 * Each call builds a fresh ViewInfo and stores it, replacing the previous one; getOpenURL and
	 * getEditURL later take their protocol from whatever is stored. If construction throws, null
	 * is returned and the earlier ViewInfo stays stored.
	 */
	public ViewInfo getViewInfo(String dbName, String viewName)
	{
		try
		{ m_viewInfo = new ViewInfo(this, m_cred, m_server, dbName, viewName, m_serverSettings.getProtocol()); }
		catch(Exception e) 
		{ cslog.trace(( new StringBuffer("Exception in getViewInfo (type,msg): (").append(e.getClass().getName()).append(",").append(e.getMessage()).append(")") ).toString());
		  return null;
		}
		
		// A version of 0 makes the method return null, yet the object stays in m_viewInfo and
		// still supplies the URL protocol.
		if (m_viewInfo.getVersion() == 0) return null;
		else return m_viewInfo;
	}
	
	/**
	 * Builds the document helper once on the helper's session; when no session can be had it logs
	 * and returns null, which each caller treats as failure.
	 */
	private DocumentHelper getDocumentHelper()
	{
		if (m_corbaHelper == null) m_corbaHelper = getSessionHelper();
		
		if (m_documenthelper == null && m_corbaHelper != null)
		{	Session dominoSession = m_corbaHelper.getSession();
			if (dominoSession != null)
			{	m_documenthelper = new DocumentHelper(dominoSession);
			}
			else
			{   cslog.error("getDocumentHelper - Domino session creation failed.");
			}
		}
		return m_documenthelper;
	}
	
	/**
	 * Opens the database, reads the requested fields of the document with the given UNID and
	 * cleans the helper; null comes back when no helper exists or the database cannot be opened.
	 */
	public HashMap getDocumentInfo(String db, String View, String unid, String[] fields)
	{	
		HashMap r = null;
		if (m_documenthelper == null) m_documenthelper = getDocumentHelper();
		
		if ((m_documenthelper != null) && (m_documenthelper.openDatabase(db)))
		{
			r = m_documenthelper.getDocumentInfo(unid, fields);
			// The helper is cleaned after each operation but the object is kept, so the next call
			// opens its database on the same helper.
			m_documenthelper.cleanup();
		}
		else
		{	r = null;
		}
		
		return r;
	}
		
	/**
	 * Returns the helper's result, or false when no helper exists or the database does not open.
	 */
	public boolean updateDocument(String db, String view, String unid, HashMap fields)
	{	boolean r;
		
		if (m_documenthelper == null) m_documenthelper = getDocumentHelper();
		
		if ((m_documenthelper != null) && (m_documenthelper.openDatabase(db)))
		{	r = m_documenthelper.updateDocument(unid, fields);
			m_documenthelper.cleanup();
		}
		else
		{	r = false;
		}
	
		return r;
	}
		
	/**
	 * Same pattern as updateDocument, deleting the document with the given UNID.
	 */
	public boolean deleteDocument(String db, String view, String unid)
	{	boolean r;
		
		if (m_documenthelper == null) m_documenthelper = getDocumentHelper();
		
		if ((m_documenthelper != null) && (m_documenthelper.openDatabase(db)))
		{	r = m_documenthelper.deleteDocument(unid);
			m_documenthelper.cleanup();
		}
		else
		{	r = false;
		}
	
		return r;
	}
	
	/**
	 * Returns the helper's string result for the new document, or null when the helper or the
	 * database is not available.
	 */
	public String createDocument(String db, HashMap fields)
	{	String r;
		
		if (m_documenthelper == null) m_documenthelper = getDocumentHelper();
		
		if ((m_documenthelper != null) && (m_documenthelper.openDatabase(db)))
		{	r = m_documenthelper.createDocument(fields);
			m_documenthelper.cleanup();
		}
		else
		{	r = null;
		}
		
		return r;
	}
	
	/**
	 * Passes null as the helper's fourth argument and reports false when the database cannot be
	 * opened.
	 */
	public boolean addACL(String db, String aclName, int Acltype, int AclAccessLevel)
	{
		boolean r;
		
		if (m_documenthelper == null) m_documenthelper = getDocumentHelper();
		
		if ((m_documenthelper != null) && (m_documenthelper.openDatabase(db)))
		{	r = m_documenthelper.addACLToDB(aclName,Acltype, AclAccessLevel, null);
			m_documenthelper.cleanup();
		}
		else
		{	r = false;
		}
		
		return r;
	}
	
	/**
	 * Unlike the document methods, this opens no database first and calls no cleanup; the helper
	 * creates the database from the title and template.
	 */
	public boolean createDatabase(String db, String title, String template)
	{	boolean retVal = false;
	
		if (m_documenthelper == null) m_documenthelper = getDocumentHelper();
		
		if (m_documenthelper != null)
		{	retVal = m_documenthelper.createDatabase(db, title, template);
		}
		else
		{	cslog.trace("getDocumentHelper - Domino session creation failed");			
		}
		
		return retVal;
	}
	
	public String getOpenURL(String db, String view, String unid, boolean validate)
	{
		String protocol = "http://";
		db = db.trim();
		view = view.trim();
		unid = unid.trim();
		
		if ((m_viewInfo != null) && (m_viewInfo.getProtocol() != null))
		{
			// ViewInfo gives a bare scheme, so the separator is appended here.
			protocol = (new StringBuffer(m_viewInfo.getProtocol())).append("://").toString();
		}
		else if (m_URLprotocol != null) protocol = m_URLprotocol;
		
		StringBuffer urlBuffer = new StringBuffer(protocol);
		urlBuffer.append(m_server);
		urlBuffer.append("/");
		urlBuffer.append(db);
		urlBuffer.append("/");
		urlBuffer.append(view);
		urlBuffer.append("/");
		urlBuffer.append(unid);
		urlBuffer.append("?OpenDocument&charset=UTF-8");
		String ret = urlBuffer.toString();
		
		// Do we want to validate this url
		if (validate)
		{	HttpURLConnection connection = null;
			// Only an IOException turns the result into null; a status other than 200 is traced
			// and the URL is still returned.
			try
			{
				URL url = new URL(ret);
				connection = (HttpURLConnection)url.openConnection();
	            int responseCode = connection.getResponseCode();
	            
	            if (cslog.tl.isLogging) cslog.trace("responseCode for " + ret + " is " + responseCode);
	            
	            if (responseCode != HttpURLConnection.HTTP_OK)
	            {	if (cslog.tl.isLogging)
	            	{	cslog.trace( ( new StringBuffer("getOpenURL validation failed, response code: ").append(connection.getResponseMessage()) ).toString() );			
	            	}
	            }
			}
			catch (IOException ioe) { ret = null; }
			finally { if (connection != null) connection.disconnect(); }
		}

		return ret;
	}

	/**
	 * Builds the same URL as getOpenURL with the same protocol rules and validation, but it ends
	 * in "?EditDocument" with no charset parameter.
	 */
	public String getEditURL(String db, String view, String unid, boolean validate)
	{
		String protocol = "http://";
		db = db.trim();
		view = view.trim();
		unid = unid.trim();
		
		if ((m_viewInfo != null) && (m_viewInfo.getProtocol() != null))
		{
			protocol = (new StringBuffer(m_viewInfo.getProtocol())).append("://").toString();
		}
		else if (m_URLprotocol != null) protocol = m_URLprotocol;
		
		StringBuffer urlBuffer = new StringBuffer(protocol);
		urlBuffer.append(m_server);
		urlBuffer.append("/");
		urlBuffer.append(db);
		urlBuffer.append("/");
		urlBuffer.append(view);
		urlBuffer.append("/");
		urlBuffer.append(unid);
		urlBuffer.append("?EditDocument");
		String ret = urlBuffer.toString();
		
		if (validate)
		{	HttpURLConnection connection = null;
			try
			{
				URL url = new URL(ret);
				connection = (HttpURLConnection)url.openConnection();
	            int responseCode = connection.getResponseCode();
	            	            
	            if (cslog.tl.isLogging) cslog.trace("responseCode for " + ret + " is " + responseCode);

	            // As in getOpenURL, a non-200 status is only traced and the URL is still returned.
	            if (responseCode != HttpURLConnection.HTTP_OK)
	            {	if (cslog.tl.isLogging)
	            	{	cslog.trace( ( new StringBuffer("getEditURL validation failed, response code: ").append(connection.getResponseMessage()) ).toString() );			
	            	}
	            }
			}
			catch (IOException ioe) { ret = null; }
			finally { if (connection != null) connection.disconnect(); }
		}

		return ret;
	}
	
	// LDAP Name stuff
	public static boolean isNotesName(String name)
	{
		// A name counts as hierarchical when, looking back from its last '=', a '/' appears after
		// the last ','. "CN=A B/O=Org" gives true, "CN=A,O=Org" fails the slash test at once, and
		// "CN=A/B,O=Org" gives false because the comma comes later. A name with '/' but no '='
		// returns false, since both searches start from -1.
		if (name == null || name.length() == 0 || name.indexOf('/') < 0) return false;
		int lastequalloc = name.lastIndexOf('=');
        int lastcommaloc = name.lastIndexOf(',',lastequalloc);
        int lastslashloc = name.lastIndexOf('/',lastequalloc);
        return lastslashloc > lastcommaloc;		
	}
	
	/**
	 * Null input ends in the catch and returns null, an empty string returns "" the same way, and
	 * a name starting with '/' or '=' returns null.
	 */
	public static String getCommonName(String name)
	{
		String commonName = "";
		try
		{	if ((name.charAt(0) == SEPCHAR) || (name.charAt(0) == ATTRIBSEP)) return null;
			int equalsindex = name.indexOf(ATTRIBSEP);
	        int sepindex = name.indexOf(SEPCHAR);
	        int querylength = name.length();
	        // The prefix up to the first '=' is dropped only when a '/' follows it, so "CN=A
	        // B/O=Org" yields "A B", while "CN=A" with no slash is kept whole.
	        if (equalsindex > -1 && querylength > equalsindex && equalsindex < sepindex)
	        {
	            commonName = name.substring(equalsindex + 1);
	        }
	        else
	        {
	            commonName = name;
	        }
	        char nm[] = commonName.toCharArray();
	        int nmlen = nm.length;
	        boolean escaped = false;
	        StringBuffer sbCommonName = new StringBuffer();
	        // Copies characters up to the first unescaped '/'. A backslash is dropped and makes
	        // the next character literal, so "A\/B/O=Org" gives "A/B", and a trailing backslash is
	        // dropped.
	        for(int i = 0; i < nmlen; i++)
	        {
	            char c = nm[i];
	            if(escaped)
	            {
	                sbCommonName.append(c);
	                escaped = false;
	            } 
	            else
	            if(c == SEPCHAR)
	            {
	                break;
	            } 
	            else
	            {
	                escaped = c == ESCAPECHAR;
	                if(!escaped)
	                    sbCommonName.append(c);
	            }
	        }

	        commonName = sbCommonName.toString();
		}
		catch (Exception ex)
		{	commonName = name;
		}

		return commonName;
	}
		
	/**
	 * These three characters drive getCommonName: backslash escapes, '/' separates components and
	 * '=' ends an attribute label.
	 */
	private static char ESCAPECHAR = '\\';

    private static char SEPCHAR = '/';
    
    private static char ATTRIBSEP = '=';

	private DominoLDAPHelper m_customLDAPHelper = null;
	/**
	 * The shared session helper, created lazily and reused by the delegating methods and by
	 * getDocumentHelper.
	 */
	private SessionHelper m_corbaHelper = null;
	private DominoLDAPHelper m_ldapHelper = null;
	private CSEnvironmentServerSettings m_serverSettings = null;
	private CSCredentials m_cred = null;
	/**
	 * Built on m_corbaHelper's session, so it is dropped whenever that helper is cleaned up.
	 */
	private DocumentHelper m_documenthelper = null;
	private String m_server = null;
	private String m_URLprotocol = null;
	/**
	 * The ViewInfo from the latest getViewInfo call, whose protocol wins in getOpenURL and
	 * getEditURL.
	 */
	private ViewInfo m_viewInfo = null;
	private ParserPool m_ppool = null;
}
