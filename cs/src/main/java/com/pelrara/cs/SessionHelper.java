/*
 * Opens one Domino session for a set of credentials when constructed and answers listing queries
 * over it: databases in the server directory, folders, views, view categories and columns, and
 * QuickPlace places and their pages. Opening falls through a chain: a plain session, then an SSL
 * session when that fails, then an SSL session built from a fetched IOR when the SSL attempt
 * reports id 4457. Notes failures along the chain are logged and leave the session null rather
 * than being thrown. The Domino queries share m_session and release the objects they walk with
 * recycle, while getColumns reads the view design over HTTP with the stored credentials instead.
 * Text bound for XML output goes through checkEscapeXML, and cleanup recycles the session, so it
 * belongs after the last query.
 */
package com.pelrara.cs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

class SessionHelper
{
	/**
	 * Kept after construction because getColumns sends these credentials with its HTTP request.
	 */
	private CSCredentials m_cred = null;
	/**
	 * Server name the session was opened against; getColumns also uses it as the host in its URL.
	 */
	private String m_serverName = null;
	/**
	 * Shared by every Domino query; stays null when all opening attempts failed, and each query
	 * then returns null, or -1 for isCalendarView.
	 */
	private Session m_session = null;	
	/**
	 * Becomes true once the SSL path has run, whether or not it produced a session; nothing here
	 * sets it back to false.
	 */
	private boolean b_HTTPS = false;
	
	SessionHelper(CSCredentials cred, String Server)	 
	{
		m_cred = cred;
		m_serverName = Server;
		// The session is opened eagerly here; a failure leaves m_session null instead of throwing,
		// so callers find out only through null query results.
		if (m_session == null)
			m_session = createSession(m_serverName, cred);
	}
	
	/**
	 * Tries a non-empty password first, then a non-empty LTPA token; with neither it makes no
	 * attempt and returns null.
	 */
	private Session createSession(String serverName, CSCredentials cred)
	{
		String password = cred.getPassword();
		String ssoToken = cred.getLtpaToken();
		Session session = null;

		if (cslog.tl.isLogging)
			{cslog.trace("SessionHelper:createSession");}
		try
		{	
			if ((password != null) && (password.length() > 0))
			{
			    if (cslog.tl.isLogging)
					{cslog.trace("SessionHelper:createSession - using uname/password=" + cred.getUserLoginName());}
				session = NotesFactory.createSession(serverName, 
						cred.getUserLoginName(), password);
			}
			else if ((ssoToken != null) && (ssoToken.length() > 0))
			{
			    if (cslog.tl.isLogging)
					{cslog.trace("SessionHelper:createSession - using token");}				
				session = NotesFactory.createSession(serverName, ssoToken);
			}


		}
		catch (NotesException ne)
		{
			cslog.trace("Notes Exception creating IIOP session "
					+ ne.id + ":" + ne.text + ":" + ne);
			// Id 4488 is treated as a rejected login and ends the chain; any other Notes error
			// falls through to the SSL attempt, but only when a server name was given.
			if (ne.id == 4488)
				cslog.error("Unauthorized user:" + ne.id + ":" + ne.text + ":" + ne);
			else if (serverName != null)
			{
				if (cslog.tl.isLogging)
					{cslog.trace("SessionHelper: createSession - Trying createSession over SSL...");}
				session = createSessionOverSSL(serverName, cred);
			}
		}
		catch (Exception e)
		{
			// Non-Notes failures are logged and do not lead to the SSL retry.
			cslog.error("SessionHelper - General Notes Exception:" + e.getClass().getName() + "--" + e.getMessage());
		}

		return session;
	}

	/**
	 * Opens an SSL-enabled session; unlike createSession it checks the token before the password,
	 * and for the password it passes getUserName rather than getUserLoginName.
	 */
	private Session createSessionOverSSL(String serverName, CSCredentials cred) {
		Session session = null;
		try {			
			// try finding the TrustedCerts class
			Class.forName("TrustedCerts").newInstance();
			if (cslog.tl.isLogging)
				{cslog.trace("SessionHelper: createSession over SSL - TrustedCerts found");}
		}
		catch (Exception e) {
			cslog.error("TrustedCerts.class not found and is needed for SSL CORBA connection." + e);
		}
		
		// ORB argument that asks NotesFactory to use SSL for the IIOP connection.
		String[] args = {"-ORBEnableSSLSecurity"};
		try {
			String password = cred.getPassword();
			String ssoToken = cred.getLtpaToken();
			if ((ssoToken != null) && (ssoToken.length() > 0))
			{
				if (cslog.tl.isLogging)
				{
					cslog.trace("SessionHelper: createSession over SSL - using ssoToken");
				}	
				//Open the IIOP session using the
				//name of the server plus the port number
				CSEnvironmentServerSettings cess = 
					CSEnvironment.getDominoServerInfo(serverName);
				int iiopport = -1;
				if (cess != null)
				{
					iiopport = cess.getIIOPPort();
				}
				// A negative port from the server settings, or no settings at all, sends the
				// lookup on to the directory's record for the server.
				if (iiopport < 0)
				{
					//check the Address book if necessary
					cess = 
						CSEnvironment.getDominoDirectoryServerInfo(serverName);
					if (cess != null)
					{
						iiopport = cess.getIIOPPort();
					}
				}
				// A port is appended only when one of the two lookups returned a positive value,
				// for example "srv" becomes "srv:1234". The IOR fallback below gets the server
				// name without it: the IOR comes from the web server.
				String iiopServer = serverName;
				if (iiopport > 0)
				{
					iiopServer = 
						serverName + ":" + Integer.toString(iiopport);
				}

				session = NotesFactory.createSession(iiopServer, args, 
													ssoToken);
			}
			else if ((password != null) && (password.length() > 0))
			{
				if (cslog.tl.isLogging)
					{cslog.trace("SessionHelper: createSession over SSL - using username/pwd = " + cred.getUserName());}
				// The password path connects to the bare server name with no port lookup.
				session = NotesFactory.createSession(serverName, args, 
													cred.getUserName(), password);
			}
		}
		catch (NotesException ne1) {
			// Only id 4457 moves on to the IOR attempt; any other Notes error is logged and the
			// session stays null.
			if (ne1.id == 4457) {
				if (cslog.tl.isLogging)
					{cslog.trace("SessionHelper: Trying createSession with IOR...");}				
				session = createSessionwithIOR(serverName,cred);
			}
			else
				cslog.error("Notes exception createSession SSL" + ne1.id + " " + ne1.text);
		}	
		// Set after the try, so it is true even when both the SSL and the IOR attempts failed.
		setHTTPSpro(true);
		return session;
	}

	private void setHTTPSpro(boolean val) {
		b_HTTPS = val;
	}

	public boolean getHTTPSpro() {
		return b_HTTPS;
	}

	/**
	 * Builds an SSL session from an IOR string instead of a host name, again preferring the token
	 * over the password; with no IOR it returns null without trying.
	 */
	private Session createSessionwithIOR(String serverName, CSCredentials cred) {
		Session session = null;
		if (cslog.tl.isLogging)
			{cslog.trace("createSessionwithIOR attempt");}
		String ior = getIORFromServer(serverName, cred);
		if (ior == null) {
			cslog.error("Could not obtain IOR from server:" + serverName);
			return null;
		}
		String[] args = {"-ORBEnableSSLSecurity"};
		try {			
			String password = cred.getPassword();
			String ssoToken = cred.getLtpaToken();
			if ((ssoToken != null) && (ssoToken.length() > 0))
			{
				if (cslog.tl.isLogging)
				{
					cslog.trace("SessionHelper: createSessionWithIOR using ssoToken - ior = " +
								 ior);
				}
				session = NotesFactory.createSessionWithIOR(ior, args, ssoToken);

			}
			else if ((password != null) && (password.length() > 0))
			{
				if (cslog.tl.isLogging)
					{cslog.trace("SessionHelper: createSessionWithIOR using username/pwd - ior = " +
										 ior + " username = " + cred.getUserName());}
				session = NotesFactory.createSessionWithIOR(ior, args,
						cred.getUserName(), password);
			}
		}
		catch (NotesException ne1) {
			cslog.error("Notes exception createSessionWithIOR:" + ne1.id + " " + ne1.text);
		}	
		return session;
	}

	private String getIORFromServer(String serverName, CSCredentials cred) {
		String ior = null;
		try {
			if (cslog.tl.isLogging)
				cslog.trace("SessionHelper: NotesFactory getIOR from server = " + serverName);
			// On failure the IOR is fetched over HTTPS from diiop_ior.txt on the same server name
			// (the web server's, not the IIOP port).
			ior = NotesFactory.getIOR(serverName);
		}
		catch (NotesException ne) {
			cslog.error("Notes exception getIOR from server:" + serverName + " " + ne.id + " " + ne.text);

			try {
				String orefStr = "https://" + serverName	+ "/diiop_ior.txt";
				if (cslog.tl.isLogging)
					{cslog.trace("getIORFromServer:" + orefStr);}
				PortalURLConnection conn = new PortalURLConnection(orefStr, cred);
				InputStream in = conn.openConnection();
				// A null stream from the connection leaves ior null.
				if (in != null) {
					ior = getIORFromStream(in);				
				}
			} 
			catch (IOException ioe) {
				// Any failure of the HTTPS fallback is logged and reported as a null IOR, which
				// makes createSessionwithIOR give up.
				cslog.trace("iorException:"+ioe);
				ior = null;
			}			
			catch (Exception e) {
				cslog.trace("iorException:"+e);
				ior = null;
			}
		}
		return ior;
	}
	/**
	 * Joins lines until the joined text starts with "IOR:" or the stream ends, so any non-empty
	 * leading text makes the result invalid. For example, lines "" and "IOR:x" join to "IOR:x" and
	 * reading stops; lines "hdr" and "IOR:x" join to "hdrIOR:x", which never matches and is
	 * rejected.
	 */
	private String getIORFromStream(InputStream is) {
		String line = null;
		String IOR = null;
		try {
			BufferedReader dis = new BufferedReader( new InputStreamReader(is) );
			boolean done = false;
			while (!done) {
				line = dis.readLine();
				if (line == null) {
					done = true;
					continue;
				}

				if (IOR == null)
					IOR = line;
				else
					IOR = IOR + line;

				if (IOR.startsWith("IOR:"))
					done = true;
			}

			dis.close();

		} catch (Exception e) {
			cslog.error("SSLUtil_ERR_IOR_FROM_STREAM_FAILED: due to " + e);
			e.printStackTrace();
			IOR = null;
		}
		// A stream with no lines gives null here; text without the prefix is logged separately
		// below and also becomes null.
		if (IOR == null) {
			cslog.error("SSLUtil_ERR_INVALID_IOR - null");
			return null;
		}
		else if (!IOR.startsWith("IOR:")) {
			cslog.error("SSLUtil_ERR_INVALID_IOR - invalid_IOR");
			IOR = null;
		}
		return IOR;
	}

	/**
	 * Lists every database in the session's directory whose design template name contains
	 * templatename or its R6 form, or every database when templatename is null or empty. Entries
	 * are "path|title", XML-escaped with path separators turned into '&'; returns null when there
	 * is no session or nothing matched.
	 */
	String[] getCompleteDatabases(String templatename)
	{
		DbDirectory dbdir = null;
		Database db = null;
		String filepath = null;
		String dbtitle = null;
		Vector databaseVector = new Vector();
		if (m_session == null)
			return null;
			
		// For example "StdR50Mail" gives "StdR6Mail"; most other names come back unchanged, so the
		// second test then repeats the first.
		String templatenameRNext = getRNextTemplateName(templatename);

			try
			{
				Session session = m_session;
				if ( session != null )
				{
					try
					{
					  dbdir = session.getDbDirectory(null);
					}
					catch (org.omg.CORBA.BAD_PARAM cbp)
					{ //fall back to an empty server name if null is rejected
						dbdir = session.getDbDirectory("");
					}
				}
				if (dbdir != null) {
					db = dbdir.getFirstDatabase(DbDirectory.DATABASE);
				}
				while (db != null)
				{
					// A null or empty filter short-circuits, so getDesignTemplateName is not read
					// and the R6 name, null for a null filter, is never passed to indexOf.
					if ((templatename == null) || (templatename.length() == 0)
							|| (db.getDesignTemplateName().indexOf(templatename) > -1) 
							|| (db.getDesignTemplateName().indexOf(templatenameRNext) > -1) )
					{
						// Escaping runs before the separator swap, so the '&' that replaces each
						// slash is never escaped. For example, "mail\a&b.nsf" becomes
						// "mail&a&amp;b.nsf". Each entry is "path|title".
						filepath = checkEscapeXML(db.getFilePath());
					    filepath = filepath.replace(
					        '\\', '&');
					    filepath = filepath.replace(
					        '/', '&');
						dbtitle = checkEscapeXML(db.getTitle());
						databaseVector.addElement(filepath + "|" + dbtitle);
					}
					// Each database is recycled before the directory advances, so this loop holds
					// one backend database at a time.
					db.recycle();
					db = dbdir.getNextDatabase();
				}
				if (dbdir != null) {
					dbdir.recycle();
				}
			}//try
			catch (NotesException ne)
			{
				cslog.error("NotesException searching for databases:" + ne.id + ":" + ne.text);
			}
		String[] databaseArray = null;
		// An empty result is returned as null, not as a zero-length array, so callers must check
		// for null.
		if (! databaseVector.isEmpty())
		{
			databaseArray = new String[databaseVector.size()];
			databaseVector.toArray(databaseArray);
		}
		return databaseArray;
	}

	
	/**
	 * Returns one directory level as a map: a database in a subfolder contributes only the folder
	 * name, mapped to itself, and a database at that level is keyed by its title with its path as
	 * value. pStartDirectory, matched case-insensitively, picks the level; null or empty means the
	 * top. The template filter is a case-sensitive substring test without the R6 form. A Notes
	 * error ends the walk and returns what was gathered; no session returns null.
	 */
	HashMap getDbDirectories(String pTemplateFilter, String pStartDirectory)
	{
		HashMap ha = new HashMap();

		DbDirectory dbdir = null;
		Database db = null;
		String filepath = null;
		String dbtitle = null;
		String templatename = pTemplateFilter;
		if (m_session == null)
			return null;
		if (templatename == null)
			templatename = "";
		if (pStartDirectory != null)
		{
			if (pStartDirectory.length() == 0)
				pStartDirectory = null;
		}
		
		try
		{
			Session session = m_session;
			try
			{
			  dbdir = session.getDbDirectory(null);
			}
			catch (org.omg.CORBA.BAD_PARAM cbp)
			{ //fall back to an empty server name if null is rejected
				dbdir = session.getDbDirectory("");
			}
			if (dbdir != null) {
				db = dbdir.getFirstDatabase(DbDirectory.DATABASE);
			}
			
			int indexStartDirectory = -1;
			String pStartDirectoryLowerCase = null;
			if (pStartDirectory != null)
			{
				// The +1 also drops the separator: for "mail", 5 turns "mail/a.nsf" into "a.nsf"
				// and "mail/sub/b.nsf" into "sub/b.nsf", which addFileorFolder reports as folder
				// "sub".
				indexStartDirectory = pStartDirectory.length() + 1;
				pStartDirectoryLowerCase = 
					pStartDirectory.toLowerCase();
			}
			while (db != null)
			{
				boolean skipEntry = false;
				if (templatename.length() > 0)
				{
					String designTemplateName = db.getDesignTemplateName();
					if (designTemplateName.indexOf(templatename) > -1)
					{
						//keep
					}
					else
					{
						//discard
						skipEntry = true;
					}
				}
					
				String dbPath = db.getFilePath();
				String dbPathLowerCase = dbPath.toLowerCase();
				if (pStartDirectory != null)
				{
					// inside the directory: "mail" keeps "mail/a.nsf", not "mailbox.nsf"
					if (dbPathLowerCase.startsWith(pStartDirectoryLowerCase + "/") || dbPathLowerCase.startsWith(pStartDirectoryLowerCase + "\\"))
					{
						//keep
					}
					else
					{
						//discard
						skipEntry = true;
					}
				}
				if (! skipEntry)
				{
					// the path below the start directory, cut before it is escaped
					filepath = checkEscapeXML(indexStartDirectory == -1 ? dbPath : dbPath.substring(indexStartDirectory));
					dbtitle = checkEscapeXML(db.getTitle());
				
					addFileorFolder(ha, filepath, dbtitle);
				}
				db.recycle();
				db = dbdir.getNextDatabase();
			}
			if (dbdir != null) {
				dbdir.recycle();
			}
					

		}
		catch (NotesException ne)
		{
			cslog.error("NotesException searching for databases! " + ne.id + " " + ne.text);
		}
		return ha;
	}


	/**
	 * A backslash is searched first and '/' only when there is none; the part before the first
	 * separator becomes a folder key mapped to itself, so many databases in one folder give a
	 * single entry. Databases without a separator are keyed by title, so a later database with the
	 * same title replaces an earlier one.
	 */
	private void addFileorFolder(HashMap ha, String filepath, String filetitle){
		int index = filepath.indexOf("\\");

		if (index < 0)
			index = filepath.indexOf("/");

		if (index != -1) {
			String folderName = filepath.substring(0, index);
			ha.put(folderName, folderName);				
		}
		else
			ha.put(filetitle, filepath);
	}

	
	/**
	 * Maps an R5 template name to its R6 counterpart: the first "R50" becomes "R6", and exactly
	 * "iNotes5" becomes "iNotes6". Anything else, including the empty string, is returned as is;
	 * null returns null.
	 */
	private String getRNextTemplateName(String R5templateName) 
	{
		if (R5templateName == null) 
		{
			return null;
		}
	
		int i = R5templateName.indexOf("R50");
		
		if (i != -1) 
		{
			return (R5templateName.substring(0,i) + "R6" + R5templateName.substring(i+3));
		}
		else if (R5templateName.equals("iNotes5")) 
		{
			return ("iNotes6");
		}
			
		return (R5templateName);
	}


	/**
	 * Escapes only &, < and >; the buffer grows by 4 per special character, the most any one
	 * replacement adds (& becomes five characters). For example, "a&b" has one special, a buffer
	 * of 7, and yields "a&amp;b", exactly 7 characters. Null input returns null.
	 */
	private static String checkEscapeXML(String source) 
	{
		if (source == null) 
		{
			return null;
		}
		int srcLen = source.length();
 
		// Count the number of special chars
		int numSpecial = 0;
		for (int i = 0; i < srcLen; i++) 
		{
			char ch = source.charAt(i);
			if (ch == '&' || ch == '<' || ch == '>') 
			{
				numSpecial++;
			}
		}
		if (numSpecial == 0) 
		{
			// no special chars
			return source;
		}
 
		// Create a buffer big enough for the replacements
		int bufsize = srcLen + (numSpecial*4);
		char[] buf = new char[bufsize];
		int replaceIndex = 0;
 
		for (int i = 0; i < srcLen; i++) 
		{
			char ch = source.charAt(i);
			if (ch == '&') 
			{
				buf[replaceIndex++] = '&';
				buf[replaceIndex++] = 'a';
				buf[replaceIndex++] = 'm';
				buf[replaceIndex++] = 'p';
				buf[replaceIndex++] = ';';
			}
			else if (ch == '<') 
			{
				buf[replaceIndex++] = '&';
				buf[replaceIndex++] = 'l';
				buf[replaceIndex++] = 't';
				buf[replaceIndex++] = ';';
			}
			else if (ch == '>') 
			{
				buf[replaceIndex++] = '&';
				buf[replaceIndex++] = 'g';
				buf[replaceIndex++] = 't';
				buf[replaceIndex++] = ';';
			}
			else 
			{
				buf[replaceIndex++] = ch;
			}
		}
		// The buffer can be larger than the output, since '<' and '>' use only 3 of their 4
		// reserved slots, so only replaceIndex characters are copied: "a<b" has a buffer of 7 and
		// yields the 6 characters "a&lt;b".
		return new String(buf, 0, replaceIndex);
	}

	/**
	 * Recycles the shared session; Notes errors are ignored, and m_session keeps its reference
	 * afterwards, so a later query would run against a recycled session.
	 */
	void cleanup()
	{
		try
		{
			if (m_session!=null)
				m_session.recycle();
		}
		catch (NotesException ne)
		{
		}
	}
	
	/**
	 * Exposes the shared session, null when opening failed.
	 */
	protected Session getSession()
	{
			return m_session;
	}

    
	/**
	 * Maps each listed view name to its alias text for the database at databaseName. Hidden views,
	 * whose names start with "(", and calendar views are dropped unless requested; private views
	 * are always dropped. Returns null when there is no session, the database yields no views or
	 * has none, or a Notes error occurs.
	 */
	HashMap getViews(String databaseName, boolean showHidden, boolean showCalendar)
	{
		HashMap ha = new HashMap();
		Database db = null;
		Vector views = null;
		View view = null;
		Vector aliases = null;
		String viewname = null;
		StringBuffer	aliastext = null;

		if (m_session == null)
			return null;

		Session session = m_session;
		try
		{
			try
			{
			  db = session.getDatabase(null, databaseName);
			}
			catch (org.omg.CORBA.BAD_PARAM cbp)
			{ //fall back to an empty server name if null is rejected
				db = session.getDatabase("", databaseName);
			}
			if (db != null) {
				// A database that fails to open is only logged; the code still goes on to ask it
				// for its views.
				if (!db.isOpen()) {
					if (!db.open()) {
						cslog.info(" Unable to open database");
					}
				}
			}
			views = (db != null) ? db.getViews() : null; // a database not located has no views
			int viewsSize = 0;
			if (views != null)
				viewsSize = views.size();
			else
			{
				if (db != null) {
					db.recycle();
				}
				cslog.info(" Unable to retrieve views");
				return null;
			}
			if (viewsSize == 0)
			{
				if (db != null) {
					db.recycle();
				}
				cslog.info(" Unable to retrieve views");
				return null;
			}
			else
			{
				boolean hidden = false;
				int numaliases = 0;
				for (int i=0; i < viewsSize; i++)
				{
					view = (View) views.elementAt(i);
					viewname = view.getName();
					hidden = viewname.startsWith("(");
					// An empty view name stops the walk, and the views already collected are still
					// returned.
					if (viewname.equals(""))
					{
						cslog.info(" Unable to retrieve view name");
						break;
					}
					if ((! showHidden) && hidden)
						view.recycle(); //view not wanted
					else if ((! showCalendar) && view.isCalendar())	
						view.recycle(); //view not wanted
					else if (view.isPrivate())
						view.recycle(); //view is not wanted either
					else
					{
						aliases = view.getAliases();
						aliastext = new StringBuffer("");
						numaliases = aliases.size();
						// One alias is stored bare, several each end with '|': aliases "a" and "b"
						// give "a|b|", and no alias gives "".
						if (numaliases > 0)
						{	
							if (numaliases == 1)
								aliastext.append(aliases.elementAt(0));
	                        else // more than one alias
	                        {
								for (int j = 0; j < numaliases; j++)
								{
									aliastext.append(aliases.elementAt(j));
									aliastext.append("|");
								}
							}
						}
						ha.put(viewname, aliastext.toString());
						if (view != null)
							view.recycle();
					}
				}	
			}	
			if (db != null) {
				db.recycle();
			}					
		}
		catch (NotesException ne)
		{
			cslog.trace("NotesException! retrieving views");
			cslog.error("NotesException! " + ne.id + " " + ne.text);
			ha = null;
		}
		return ha;
	}
	
	// Returns 1 for a calendar view, 0 for another view, -1 if the view can't be determined
	int isCalendarView(String pDataBase, String pView) 
	{
		Session session = m_session;
		Database db = null;
		View view = null;
		int ret = -1;
		
		try 
		{
			if (session != null)
			{
				try
				{
				  db = session.getDatabase(null, pDataBase);
				}
				catch (org.omg.CORBA.BAD_PARAM cbp)
				{ //fall back to an empty server name if null is rejected
					db = session.getDatabase("", pDataBase);
				}
			}
			if (db != null) {
				if (!db.isOpen()) {
					if (!db.open()) {
						cslog.info("Unable to open database:" + pDataBase);
					}
				}
			}
			// A database that is not found leaves ret at -1; a Notes error is only logged and
			// leaves ret at the value it held.
			if (db != null) {
				view = db.getView(pView);
				if (view == null) {
					cslog.info("Invalid View:"+pView);
					ret = -1;
				} else if (view.isCalendar()) {
					ret = ViewInfo.DOMINO_CALENDARCAUTION;
				} else {
					ret = 0;
				}
			}
			if (db != null) {
				db.recycle();
			}
			if (view != null) {
				view.recycle();
			}			
		}
 		catch (NotesException ne)
		{
			cslog.error("Unable to determine calendar view.");
		}

		return (ret);
	}

	/**
	 * Returns the top-level category values of a categorized view in navigator order, XML-escaped.
	 * The navigator starts at the first entry and then steps with getNextCategory; values come
	 * from the first column, with dates formatted by that column's date format. Returns null for
	 * no session, a missing view, an uncategorized view or no categories.
	 */
	String[] getCategories(String pDataBase, String pView)
	{
		Session session = m_session;
		Database db = null;
		View view = null;
		String position = null;
		Vector columns = null;
		ViewColumn viewcol = null;
		Vector retVector = new Vector();
		
		try 
		{
			if (session != null)
			{
				try
				{
				  db = session.getDatabase(null, pDataBase);
				}
				catch (org.omg.CORBA.BAD_PARAM cbp)
				{ //fall back to an empty server name if null is rejected
					db = session.getDatabase("", pDataBase);
				}
			}
			if (db != null) {
				if (!db.isOpen()) {
					if (!db.open()) {
						cslog.info("Unable to open database:"+pDataBase);
					}
				}
			}
			if (db != null)
				view = db.getView(pView);
			if (view == null)
			{
				cslog.info("Unable to retirev View:"+pView);
				if (db != null) db.recycle();
				return null;
			}
			if (view.isCategorized())
			{
				ViewNavigator nav = view.createViewNav();
				ViewEntry entry = nav.getFirst();
				Vector cols = view.getColumns();
				// Only column 0 is read, both for its date format and for each entry's value, so
				// the category is taken from the first column.
				viewcol = (ViewColumn) cols.elementAt(0);
				String value = null;
				if (entry != null)
				{				
					while (entry != null) //entry returned by nav.getNextCategory can be null
					{
						//check for nested categories
						position = entry.getPosition('.');
						// getPosition with '.' gives "3" for a top-level category and "3.1" for
						// one nested under it, so any dot marks an entry to skip.
						if (position.indexOf('.') < 0)	
						{	
							columns = entry.getColumnValues();
							Object category = columns.elementAt(0);
							if (category instanceof DateTime)
								value = formatNotesDate(viewcol, (DateTime)category);
							else if (category instanceof String)
								value = (String)category;
							else // a number or multi-value category: its text, 2024.0 as 2024
								value = String.valueOf(category instanceof Vector ? ((Vector)category).elementAt(0) : category).replaceAll("\\.0$", "");
							if (cslog.tl.isLogging)
								{cslog.trace("Category value: " + value);}					
							// Both branches add an entry, so an empty category still keeps its
							// place in the list.
							if (value.length() > 0)
								retVector.add(checkEscapeXML(value));
							else
								retVector.add(checkEscapeXML(""));
						}
						entry.recycle();
						entry = nav.getNextCategory();
					}
				}	
				else
					cslog.info("Unable to retrieve category");
					
				if (nav != null) {
					nav.recycle();
				}
				if (entry != null) {
					entry.recycle();
				}
			}
			else 
			{
				cslog.info("Unable to retrieve category. Noncategorized view.");
			}
			if (db != null) {
				db.recycle();
			}
			if (viewcol != null) {
				viewcol.recycle();
			}
		}
		catch (NotesException ne)
		{
			cslog.error("Unable to retrieve category type");
		}
		String[] retArray = null;
		if (! retVector.isEmpty())
		{
			retArray = new String[retVector.size()];
			retVector.toArray(retArray);
		}
		return retArray;
    }
	

	/**
	 * Reads the column titles of a view by fetching its ReadDesign output over HTTP or HTTPS
	 * instead of through the session. ".nsf" is added when missing and both names are URL-encoded,
	 * so "mail/a" becomes "mail%2Fa.nsf" in the path; the protocol comes from the server settings,
	 * with http when there are none. Returns null when no title was found.
	 */
	String[] getColumns(String pDataBase, String viewName)
	{
		Vector retVector = new Vector();
		if (!pDataBase.toLowerCase().endsWith(".nsf"))
			pDataBase = (URLEncoder.encode (pDataBase + ".nsf"));
		else
			pDataBase = (URLEncoder.encode (pDataBase));
		viewName = (URLEncoder.encode (viewName));
		// The server's own protocol: the credentials go with the request.
		CSEnvDominoSettings settings = CSEnvironment.getDominoServerInfo(m_serverName);
		String urlString = (settings != null ? settings.getProtocol() : "http") + "://" + m_serverName + "/" + pDataBase + "/" + viewName + "?ReadDesign";
		PortalURLConnection connection = null;
		InputStream in = null;
		try
		{
			connection = new PortalURLConnection(urlString, m_cred);
			in = connection.openConnection();
		}
		catch (IOException ioe)
		{
			in = null;
			cslog.error("EXCEPTION connecting to:" + urlString);
		}
		try 
		{
			if (in != null)
			{
				//Encoding should really come from the stream rather than be explicitly here.
				String line = null;
				BufferedReader dis = new BufferedReader(new InputStreamReader(in, "UTF8") );
				boolean read = false;

				while ((line = dis.readLine()) != null) 
				{
					cslog.trace(line);
					// Adding 7 steps past TITLE= and its opening quote; a miss gives 6, which the
					// test rejects, as it does a match at the very start of a line. For example in
					// <column TITLE="Date"> the match is at 8, ix is 15, and the text up to the
					// next quote is Date.
					int ix = line.indexOf("TITLE=") + 7;
					//test for ix != -1 now > 7
					if (ix > 7) 
					{
						// Without a closing quote substring throws, and the catch below ends
						// reading with the titles gathered so far.
						int iend = line.indexOf("\"", ix);
						retVector.add(line.substring(ix, iend));
					}
					// Set on any line read, with or without a title, so the log message below
					// marks only an empty response.
					read = true;
				}
				if (!read)
					cslog.info("Error: Unable to read buffer");
			} 
			else
			{
				cslog.info("Error: No read buffer returned from URL connection");
			}
		}
		catch(Exception ex) 
		{
			cslog.error("Exception reading Xml:" + ex.getMessage());
		}
		finally
		{
			if (in != null) try { in.close(); } catch (IOException e) {} // the reader's stream too
		}
		//use arrays
		String[] retArray = null;
		if (! retVector.isEmpty())
		{
			retArray = new String[retVector.size()];
			retVector.toArray(retArray);
		}		
		return retArray;
	}

	/**
	 * Builds one encoded string for the QuickPlace at pDataBase, starting from its Main.nsf.
	 * Returns null with no session, and "" when Main.nsf is not found or a Notes error comes
	 * before listing.
	 */
	String getCompleteQuickPlaceComponents(String pDataBase)
	{
		Database db = null;
		String qpcomponents = "";
		
		if (m_session == null)
			return null;
		try
		{
			Session session = m_session;
			try
			{
			  db = session.getDatabase(null, pDataBase + "/Main.nsf");
			}
			catch (org.omg.CORBA.BAD_PARAM cbp)
			{ //fall back to an empty server name if null is rejected
				db = session.getDatabase("", pDataBase + "/Main.nsf");
			}
			if (db != null) {
				qpcomponents = listCompleteQPComponent(db, pDataBase, session);
				if (cslog.tl.isLogging)
					{cslog.trace("QP components are "+ qpcomponents);}
				db.recycle();
			}
		}
		catch (NotesException ne)
		{
			cslog.trace("Unable to retrieve qp directories");
			cslog.error("NotesException! " + ne.id + " " + ne.text);
		}
		return qpcomponents;
	}

	/**
	 * Encodes db's table of contents as entries ending in "%;", each optionally prefixed by its
	 * parent entry and "%&": "database?file|title" for a database other than Main.nsf,
	 * "page?unid|name", and "folder?unid|name" followed by the folder's pages. The h_Toc view is
	 * walked by h_Type: "0" a page, "1" a folder (skipped when its name contains "Members"), "3" a
	 * nested database under pDataBase, listed recursively. Names get quotes escaped with a
	 * backslash, not XML escaping.
	 */
	private String listCompleteQPComponent(Database db, String pDataBase, Session session)
	{
		Document page = null;
		Document oldpage = null;
		String components = "";
		String dbparent = "";
		String temp = "";
		
		try
		{
			String dbname = escapeQuotes(db.getFileName());
			if (dbname.toLowerCase().indexOf("main.nsf") > -1)
				dbparent = "";
			else
			{
				String dbTitle = escapeQuotes(db.getTitle());
				temp = "database?" + dbname + "|" + dbTitle;
				components = components + temp + "%;";
				// For a file "Sub.nsf" titled "T", the database entry is "database?Sub.nsf|T%;"
				// and each page becomes "database?Sub.nsf|T%&page?unid|name%;".
				dbparent = temp +"%&";
			}						

			if (! (db.isOpen()) )
			{
				if (!db.open())
				{
					cslog.trace("Unable to open the database named : " + dbname);
					cslog.info("Unable to open database specified :" + pDataBase);
					// Returning "" here also drops the database entry already built above.
					return "";
				}
			}

			View view = db.getView("h_Toc");
			Document doc = null;
			Document olddoc = null;
			if (view != null)
			{
				doc = view.getFirstDocument();
			}			
			View folder = null;
			String foldername = null;
			String doctype = null;
			while (doc != null)
			{
				doctype = doc.getItemValueString("h_Type");
				if (doctype.equals("0"))
				{
					components = components + dbparent + "page?" + 
									doc.getUniversalID() + "|" + 
									escapeQuotes(doc.getItemValueString("h_Name")) + "%;";
				}				
				if (doctype.equals("1"))
				{
					foldername = escapeQuotes(doc.getItemValueString("h_Name"));
					folder = db.getView(doc.getItemValueString("h_SystemName"));
					
					String folderparent = "";
					
					if (foldername.indexOf("Members") == -1)
					{					
						temp = dbparent + "folder?" + doc.getUniversalID() +
								"|" + foldername;
						folderparent = temp + "%&";

						components = components + temp + "%;";
						try
						{
							if (folder != null)
							{
								page = folder.getFirstDocument();
								while (page != null)
								{
									components = components + folderparent + "page?" +
													page.getUniversalID() + "|" +
													escapeQuotes(page.getItemValueString("h_Name")) + "%;";
									oldpage = page;
									page = folder.getNextDocument(page);
									oldpage.recycle();
								}
							}
							else 
								cslog.info("Unable to retrieve QP components");
							if (folder != null) {
								folder.recycle();
							}							
						}
						catch (NotesException ne)
						{
							cslog.error("NotesException! " + ne.id + " " + ne.text);
						}
					}
				}
				if (doctype.equals("3"))
				{
					Database Db = null;
					try
					{										
						try
						{
						  Db = session.getDatabase(null,
							  pDataBase + "/" + doc.getItemValueString("h_LocDbName"));
						}
						catch (org.omg.CORBA.BAD_PARAM cbp)
						{ 
						  //fall back to an empty server name if null is rejected
						  	Db = session.getDatabase("",
							    pDataBase + "/" + doc.getItemValueString("h_LocDbName"));
						}
						if (Db != null)
						{
							// The nested listing gets dbparent once in front of its whole text,
							// not in front of each of its entries; from Main.nsf dbparent is
							// empty, so nothing is added.
							components = components + dbparent + listCompleteQPComponent(Db, pDataBase, session);		
							Db.recycle();
						}
					}
					catch (NotesException ne)
					{
						cslog.trace("Unable to retrieve QP components: NotesException " + ne.id + " " + ne.text);
						cslog.error("NotesException! " + ne.id + " " + ne.text);
					}
				}				
				olddoc = doc;
				// The next document is fetched before the current one is recycled, since
				// getNextDocument needs it as its position.
				doc = view.getNextDocument(doc);
				olddoc.recycle();
			}
			if (view != null) {
				view.recycle();
			}
		}
		catch (NotesException ne)
		{
			cslog.error("NotesException! " + ne.id + " " + ne.text);
		}
		return components;
	}

	//use arrays
	String[] getQuickPlaceComponents(String pDataBase)
	{
		// Same walk as getCompleteQuickPlaceComponents, but returns a flat array of "name|unid"
		// entries with XML-escaped names; null when there is no session or nothing was found.
		Database db = null;
		Vector retVector = new Vector();

		if (m_session == null)
			return null;
		try
		{
			Session session = m_session;
			try
			{
			  db = session.getDatabase(null, pDataBase + "/Main.nsf");
			}
			catch (org.omg.CORBA.BAD_PARAM cbp)
			{ //fall back to an empty server name if null is rejected
				db = session.getDatabase("", pDataBase + "/Main.nsf");
			}
			if (db != null) {
				listQPComponent(db, pDataBase, retVector, session);
				db.recycle();
			}
		}
		catch (NotesException ne)
		{
			cslog.trace("Unable to retrieve qp directories");
			cslog.error("NotesException! " + ne.id + " " + ne.text);
		}
		String[] retArray = null;
		if (! retVector.isEmpty())
		{
			retArray = new String[retVector.size()];
			retVector.toArray(retArray);
		}
		return retArray;
	}

	/**
	 * Appends to retVector in table-of-contents order: a page as "name|unid", a folder as its own
	 * entry followed by its pages, and a nested database as its entries followed by "END". No
	 * entry marks where a nested database begins, only where it ends. An open failure adds nothing
	 * for that database, though the caller still appends "END".
	 */
	private void listQPComponent(Database db, String pDataBase, Vector retVector, Session session)
	{
		Document page = null;
		Document oldpage = null;
		try
		{
			if (! (db.isOpen()) )
			{
				if (!db.open())
				{
					cslog.trace("Unable to open the database " + db.getFileName());
					cslog.info("Unable to open database:" + pDataBase);
					return;
				}
			}
				View view = db.getView("h_Toc");
				Document doc = null;
				Document olddoc = null;
				if (view != null)
				{
					doc = view.getFirstDocument();
				}			
				View folder = null;
				String foldername = null;
				String doctype = null;
				while (doc != null)
				{
					doctype = doc.getItemValueString("h_Type");
					if (doctype.equals("0"))
					{
						retVector.add(checkEscapeXML(doc.getItemValueString("h_Name")) + "|" + doc.getUniversalID());
					}				
					if (doctype.equals("1"))
					{
						foldername = doc.getItemValueString("h_Name");
						folder = db.getView(doc.getItemValueString("h_SystemName"));
						// Folders whose names contain "Members" are skipped along with their
						// pages.
						if (foldername.indexOf("Members") == -1)
						{
							retVector.add(checkEscapeXML(foldername) + "|" + doc.getUniversalID());								
							try
							{
								if (folder != null)
								{
									page = folder.getFirstDocument();
									while (page != null)
									{
										retVector.add(checkEscapeXML(page.getItemValueString("h_Name")) + "|" + page.getUniversalID());
										oldpage = page;
										page = folder.getNextDocument(page);
										oldpage.recycle();
									}
								}
								else 
									cslog.info("Unable to retrieve QP components");
								
								if (folder != null) {
									folder.recycle();
								}
							}
							catch (NotesException ne)
							{
								cslog.error("NotesException! " + ne.id + " " + ne.text);
							}
						}
					}
					if (doctype.equals("3"))
					{
						Database Db = null;
						try
						{			
							try
							{
							  Db = session.getDatabase(null,
								  pDataBase + "/" + doc.getItemValueString("h_LocDbName"));
							}
							catch (org.omg.CORBA.BAD_PARAM cbp)
							{  //fall back to an empty server name if null is rejected
								Db = session.getDatabase("",
								    pDataBase + "/" + doc.getItemValueString("h_LocDbName"));
							}
							if (Db != null)
							{
								listQPComponent(Db, pDataBase, retVector, session);		
								Db.recycle();				
								retVector.add("END");
							}
						}
						catch (NotesException ne)
						{
							cslog.trace("Unable to retrieve QP components: NotesException " + ne.id + " " + ne.text);
							cslog.error("NotesException! " + ne.id + " " + ne.text);
						}
					}				
					olddoc = doc;
					doc = view.getNextDocument(doc);
					olddoc.recycle();
				}
				if (view != null) {
					view.recycle();
				}
		}
		catch (NotesException ne)
		{
			cslog.error("NotesException! " + ne.id + " " + ne.text);
		}
	}

	/**
	 * Lists QuickPlace names from the server directory: paths containing "quickplace" in any case
	 * and not containing "AreaTypes" give their second segment. For "quickplace\sales\Main.nsf"
	 * the first cut leaves "sales\Main.nsf" and the name is "sales". Only consecutive repeats are
	 * dropped, so a name appears again when its databases are not listed together. Returns null
	 * with no session or no names.
	 */
	String[] getQuickPlaceDatabases()
	{
		Vector retVector = new Vector();
		DbDirectory dbdir = null;
		Database db = null;
		String quickplace = null;
		String filepath = null;
		String prevquickplace = null;
		if (m_session == null)
			return null;
		try
		{
			Session session = m_session; 
			try
			{
			  dbdir = session.getDbDirectory(null);
			}
			catch (org.omg.CORBA.BAD_PARAM cbp)
			{ //fall back to an empty server name if null is rejected
				dbdir = session.getDbDirectory("");
			}
			if (dbdir != null) {
				db = dbdir.getFirstDatabase(DbDirectory.DATABASE);
			}
			// The separator carries over between databases and flips only when a path lacks the
			// current one. When a path has neither, i is -1 and the whole path is kept; a path
			// without a second separator, such as "quickplace\x.nsf", adds no name.
			String separator = "\\";
			int i;
			while (db != null)
			{
				filepath = db.getFilePath();
				if (((filepath.toLowerCase().indexOf("quickplace") > -1) && 
					(filepath.indexOf("AreaTypes") == -1)))
				{
					if (cslog.tl.isLogging)
						cslog.trace(filepath);
					
			    	if (( i = filepath.indexOf(separator)) < 0)
			    	{
			    		// switch to the other path separator if the current one is not found
			    		if (separator.equals("\\"))
			    			separator = "/";
			    		else
			    			separator = "\\";
			    		i = filepath.indexOf(separator);
			    	}
					filepath = filepath.substring(i + 1);
					if (cslog.tl.isLogging)
						cslog.trace(filepath);
						
					if (filepath.indexOf(separator) > -1)
					{
						quickplace = filepath.substring(0, filepath.indexOf(separator));
						if (! quickplace.equals(prevquickplace))
						{
							retVector.add(checkEscapeXML(quickplace));
						}
						prevquickplace = quickplace;					
					}
				}
				db.recycle();
				db = dbdir.getNextDatabase();
			}
			if (dbdir != null) {
				dbdir.recycle();
			}
		}
		catch (NotesException ne)
		{
			cslog.error("NotesException! " + ne.id + " " + ne.text);
		}
		//use arrays
		String[] retArray = null;
		if (! retVector.isEmpty())
		{
			retArray = new String[retVector.size()];
			retVector.toArray(retArray);
		}
		return retArray;
	}

	
	/**
	 * Chooses the text form from the column's date format code: 0 the date part, 1 the time part,
	 * 2 and 3 both joined by a space, anything else the DateTime's toString. Any exception is
	 * logged and the result is null.
	 */
	private String formatNotesDate(ViewColumn viewcol, DateTime datetime)
	{
		String s = null;
		try {
			switch (viewcol.getTimeDateFmt()) {
				case 0:
					s = datetime.getDateOnly();
					break;
				case 1:
					s = datetime.getTimeOnly();
					break;
				case 2:
					s = (new StringBuffer()).append(datetime.getDateOnly()).append(" ").append(datetime.getTimeOnly()).toString();
					break;
				case 3:
					s = (new StringBuffer()).append(datetime.getDateOnly()).append(" ").append(datetime.getTimeOnly()).toString();
					break;
				default:
					s = datetime.toString();
					break;
			}
		} catch (NotesException ne) {
			cslog.error("NotesException! " + ne.id + " " + ne.text);
		} catch (Exception e) {
			cslog.error("Exception! (NotesNavigator.formatNotesDate): " + e.getMessage(), e);
		}
		return s;
	}

	// Escape any quotes in the name
	private String escapeQuotes(String name)
	{
		try
		{			
			String tmp = "";
			String tok = null;
			// The tokenizer returns each quote as its own token, so each gets a backslash in
			// front: a"b becomes a\"b. Empty input leaves tmp empty and returns the name
			// unchanged; null makes the tokenizer throw, which is ignored, and null is returned.
			StringTokenizer strtok = new StringTokenizer(name, "\"", true);
			while (strtok.hasMoreTokens()) {
				tok = strtok.nextToken();
				if (tok.equals("\""))
				{
					tmp = tmp + "\\";
				}
				tmp = tmp + tok;	
			}
			if (tmp.length() > 0)
			{
				name = tmp;
			}
		}
		catch (Exception ex)
		{
			// Currently, don't do anything with errors here.
		}
		return name;
	}	

	
}
