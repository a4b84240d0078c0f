/*
 * Gives each servlet request a view over server settings that are shared by the whole process,
 * together with per-request credentials and a localized resource bundle. The private constructor
 * runs three steps in order. setEnvironmentProperties fills the static settings arrays and
 * serverhash from a classpath properties file, and it does so only until one load succeeds.
 * setCredentials then builds or reuses a CSCredentials and publishes it as the "cs_cred" request
 * attribute, and sometimes as a session attribute. setResources stores a locale-specific bundle as
 * the "cs_res" request attribute. The static accessors read the same static fields, so they return
 * null or false until some instance has loaded the properties. The name helpers at the end build a
 * fresh environment to reach a SametimeService and reshape names to its separators.
 */
package com.pelrara.cs;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class CSEnvironment {

	public static final String CS_PROP_ENABLED    = "enabled";
	public static final String CS_PROP_NUMSERVERS = "numberOfServers";
	public static final String CS_PROP_HOSTNAME   = "hostname";
	public static final String CS_PROP_PROTOCOL   = "protocol";
	public static final String CS_PROP_VERSION    = "version";
	public static final String CS_PROP_PORT       = "port";
	public static final String CS_PROP_IIOP_PORT  = "iiopport";
	public static final String CS_SERVER_CUSTOM_CRED       = "CS_SERVER_CUSTOM_CRED";
	public static final String CS_SERVER_PERSONTAG         = "CS_SERVER_PERSONTAG";

	/**
	 * Set to true only after the properties loaded and every server type was parsed. A failed load
	 * leaves it false, so the next construction tries again.
	 */
	private static boolean read = false;

	/**
	 * Each array stays null while its type is disabled, and the isXxxEnabled checks test only for
	 * null. getServerSettings never returns an empty array: a count of zero or less gives null. So
	 * a non-null array always has an element 0.
	 */
	private static CSEnvDominoDirectorySettings[]     domdir = null;
	private static CSEnvDiscoveryServerSettings[]     ds     = null;
	private static CSEnvQPSettings[]                  qp     = null;
	private static CSEnvSametimeSettings[]            st     = null;
	private static CSEnvDominoSettings[]              dom    = null;
	private static CSEnvCustomCredSettings            custCred   = null;
	private static CSEnvPeopleTagSettings             peopleTag  = null;
	/**
	 * Read with true as the last argument to readBoolProperty. Until the properties have loaded,
	 * it holds the Java default of false, so any portal branch is skipped.
	 */
	private static boolean extendEnabled;
	private static boolean wmmPerformance;
    
	/* Hashtable of key = servername, data = ServerSettings */
	private static Hashtable serverhash = new Hashtable();

	/**
	 * Read and written only through the private getDefaultLocale and setDefaultLocale. Bundle
	 * lookup uses getPreferredLocale, not this field.
	 */
	private Locale m_defaultLocale = Locale.ENGLISH;


	/* Locations in the properties file of params - easier to change later */
	final static String  USERID_ATTRIB_SRC = "useridAttribSource";
	final static String  USERID_ATTRIB = "useridAttrib";
	final static String  SSOTOKEN_ATTRIB_SRC = "ssoTokenAttribSource";
	final static String  SSOTOKEN_ATTRIB = "ssoTokenAttrib";
	public final static String  PERSONTAG_ATTRIB_NAMES_PORTAL = "portalpersonnamesclass";
	public final static String  PERSONTAG_ATTRIB_NAMES_LWP = "lwppersonnamesclass";
	public final static String  PERSONTAG_ATTRIB_MENUS = "menuclasses";
	public final static String  PERSONTAG_ATTRIB_BUSINESSCARD = "businessCardItems";
	public final static String  PERSONTAG_ATTRIB_AWARENESSVERSI0N = "awarenessversion" ;
	/* Enable or disable WebSphere Portal functionality. If
	* any websphere portal extensions are to be enabled, this line must be "true".
	* Disable by changing to "false". Default is enabled.
	*/
	public final static String CS_SERVER_WEBSPHERE_PORTAL_EXTEND  = "CS_SERVER_WEBSPHERE_PORTAL_EXTEND";
	/*
	 * Enable or disable Domino WMM functionality. If WMM queries
	 * should be speeded up then use "true", if the domino queries
	 * should be used then disable WMM queries and set this line to
	 * "false".
	 */
	public static final String CS_PERF_PROP_USEWMM = "CS_PERF_PROP_USEWMM";

	/* the location of the properties for the user settings */
	private static final String CS_PROPERTIES   = "/config/CSEnvironment.properties";
	/* the location of the resource bundle for the language translations */
	private static final String CS_RESOURCES    = "/nls/CSRes";
	/* Constants for initializing environment from properties file */
	private static final int    SERVER_DD  = 0;
	/**
	 * These values choose the array type, the settings class and the ServerSettings field in the
	 * three switch helpers. They must stay distinct and mean the same thing in all three.
	 */
	private static final int    SERVER_DM  = 1;
	private static final int    SERVER_DS  = 2;
	private static final int    SERVER_QP  = 3;
	private static final int    SERVER_ST  = 4;
	/* Constants for get/setAvailableServers and get/isEnabled */
	public  static final String CS_SERVER_QUICKPLACE        = "CS_SERVER_QUICKPLACE";
	public  static final String CS_SERVER_DISCOVERY_SERVER  = "CS_SERVER_DISCOVERY_SERVER";
	public  static final String CS_SERVER_DOMINO_DIRECTORY  = "CS_SERVER_DOMINO_DIRECTORY";
	public  static final String CS_SERVER_SAMETIME           = "CS_SERVER_SAMETIME";
	private static final String TRACE_CATEGORY = "CS.Config";

	/*
	 * Fresh environment constructor.  Use this instead of constructor for servlet
	 * use (also good for standalone use):
	 */
	public static CSEnvironment getEnvironment(HttpServletRequest request) {
		// Every call makes a new instance, so the credential and resource steps run again for each
		// call. Only the properties load is guarded by the static read flag.
		return new CSEnvironment(request);
	}

	/*
	 * Returns the credentials stored in the session, else those set up for
	 * this request, or new credentials built from the request if there are none.
	 */
	public CSCredentials getCredentials(HttpServletRequest request) {
		// Lookup order is the session attribute, then the request attribute, then a fresh
		// CSCredentials. The fresh object is stored nowhere, so calling again without the
		// attributes builds another one.
		CSCredentials cs_cred = null;
		// Passing false means no session is created when none exists yet.
		HttpSession curSession = request.getSession(false);

		if (curSession != null) {
			cs_cred = (CSCredentials) curSession.getAttribute("cs_cred");
			if (cs_cred != null) {
				return cs_cred;
			}
		}

		cs_cred = (CSCredentials) request.getAttribute("cs_cred");
		return cs_cred != null ? cs_cred : new CSCredentials(request);
	}

	/*
	 * Get credential object with username and password
	 */
	public static CSCredentials getCredentials(String userName, String userPassword) {
        // When either argument is null, an error is logged and null is returned. Callers must
        // check for null.
        CSCredentials miniCred = null;
        if ((userName != null) && (userPassword != null)) {
            if (cslog.tl.isLogging) {
                cslog.trace("Creating new credentials using miniCred", TRACE_CATEGORY, CSCredentials.class, "getCredentials");
            }
            miniCred = new CSCredentials(null, userName, userPassword);
            // Both entries are filled here because userName is non-null. Entry 0 is the login name
            // as given. Entry 1 is the distinguished name from DominoService, or userName when the
            // service gives none.
            String[] dominoNames = determineDominoUserNames(userName, userPassword);
            if (dominoNames[0] != null) {
                miniCred.setUserLoginName(dominoNames[0]);
            }
            if (dominoNames[1] != null) {
                miniCred.setUserName(dominoNames[1]);
            }
        }   else {
            cslog.error("Invalid userName, userPassword passed to getCredentials - null value found.", "Error", CSCredentials.class, "getCredentials");
        }
        return miniCred;
	}

	/*
	 * Get resource object
	 */
	public ResourceBundle getResources(HttpServletRequest request) {
		// The bundle is cached per request. If the lookup gave null, null is stored, and the next
		// call looks it up again.
		ResourceBundle cs_res = (ResourceBundle) request.getAttribute("cs_res");
		if (cs_res == null) {
			cs_res = getResourceBundle(request);
			request.setAttribute("cs_res", cs_res);
		}
		return cs_res;
	}

	/*
	 * Get information about whether anything is enabled:
	 */
	public boolean isQPEnabled() {
		// These instance checks read the same static fields as the static versions below.
		return qp != null;
	}
	public boolean isSTEnabled() {
		return st != null;
	}
	public boolean isDSEnabled() {
		return ds != null;
	}
	/* Generic server type is enabled */
	public boolean isDominoDirectoryEnabled() {
		return domdir != null;
	}
	/* Static ones for getting usable info w/o getting credentials is ok as well */
	public static boolean isQPServerEnabled() {
		return qp != null;
	}
	public static boolean isSTServerEnabled() {
		return st != null;
	}
	public static boolean isDSServerEnabled() {
		return ds != null;
	}
	public static boolean isDominoDirectoryServerEnabled() {
		return domdir != null;
	}
	public static boolean isPersonTagEnabled() {
		return peopleTag != null;
	}
	public static boolean isCustomCredentialsEnabled() {
		return custCred != null;
	}
	/*
	 * Get list of servers of a type as convenient for caller
	 */
	public HashMap getServers(String serverType) {
		return getAvailableServers(serverType);
	}
	/**
	 * Type names match case-insensitively against the constants, and an unknown name returns null.
	 * For the multi-server types, only the first server's map is returned. For example,
	 * CS_SERVER_SAMETIME with two Sametime entries gives st[0].getHashMap().
	 */
	public static HashMap getAvailableServers(String serverType) {
		HashMap hm = null;
		CSEnvironmentSettings[] cess = null;
		CSEnvironmentSettings   ces  = null;
		if (CS_SERVER_QUICKPLACE.equalsIgnoreCase(serverType)) {
			cess = getQPAvailableServers();
		} else if (CS_SERVER_DISCOVERY_SERVER.equalsIgnoreCase(serverType)) {
			cess = getDSAvailableServers();
		} else if (CS_SERVER_DOMINO_DIRECTORY.equalsIgnoreCase(serverType)) {
			cess = getDominoDirectoryAvailableServers();
		} else if (CS_SERVER_SAMETIME.equalsIgnoreCase(serverType)) {
			cess = getSTAvailableServers();
		} else if (CS_SERVER_CUSTOM_CRED.equalsIgnoreCase(serverType)) {
			ces = custCred;
		} else if (CS_SERVER_PERSONTAG.equalsIgnoreCase(serverType)) {
			ces = peopleTag;
		}        
		// cess[0] is always present here because a non-null settings array has at least one
		// element.
		if (cess != null) {
			hm = cess[0].getHashMap();
		} else if (ces != null) {
			hm = ces.getHashMap();
		}
		return hm;
	}
	/*
	 * Get all settings for servers of each type
	 */
	public CSEnvDominoDirectorySettings[]    getDominoDirectoryServers() {
		// These return the shared static arrays themselves. Changing an element changes the
		// settings that every request sees.
		return domdir;
	}
	public CSEnvDominoSettings[]             getDominoServers() {
		return dom;
	}
	public CSEnvDiscoveryServerSettings[]    getDSServers() {
		return ds;
	}
	public CSEnvQPSettings[]                 getQPServers() {
		return qp;
	}
	public CSEnvSametimeSettings[]           getSTServers() {
		return st;
	}

	/*
	 * Get settings for a specific server from servername:
	 */
	public static ServerSettings getSettingsForServer(String serverName) {
		// Hashtable keys are case-sensitive, so "HostA" and "hosta" are different entries. A null
		// serverName makes Hashtable.get throw NullPointerException.
		return (ServerSettings) serverhash.get(serverName);
	}
	public static CSEnvDiscoveryServerSettings getDSServerInfo(String serverName) {
		CSEnvDiscoveryServerSettings srv = null;
		ServerSettings ss = getSettingsForServer(serverName);
		// A known host with an entry for this type wins. Otherwise the first configured server is
		// used. For example, an unknown name, or a host that has only Domino settings, returns
		// ds[0]. The result is null only when the type has no servers at all.
		if (ss != null && ss.ds != null) {
			srv = ss.ds;
		} else if (ds != null && ds.length > 0) {
			srv = ds[0];
		}
		return srv;
	}
	public static CSEnvDominoSettings getDominoServerInfo(String serverName) {
		CSEnvDominoSettings srv = null;
		ServerSettings ss = getSettingsForServer(serverName);
		if (ss != null && ss.dom != null) {
			srv = ss.dom;
		} else if (dom != null && dom.length > 0) {
			srv = dom[0];
		}
		return srv;
	}
	public static CSEnvDominoDirectorySettings getDominoDirectoryServerInfo(String serverName) {
		CSEnvDominoDirectorySettings srv = null;
		ServerSettings ss = getSettingsForServer(serverName);
		if (ss != null && ss.domdir != null) {
			srv = ss.domdir;
		} else if (domdir != null && domdir.length > 0) {
			srv = domdir[0];
		}
		return srv;
	}
	public static CSEnvQPSettings getQPServerInfo(String serverName) {
		CSEnvQPSettings srv = null;
		ServerSettings ss = getSettingsForServer(serverName);
		if (ss != null && ss.qp != null) {
			srv = ss.qp;
		} else if (qp != null && qp.length > 0) {
			srv = qp[0];
		}
		return srv;
	}
	public static CSEnvSametimeSettings getSTServerInfo(String serverName) {
		CSEnvSametimeSettings srv = null;
		ServerSettings ss = getSettingsForServer(serverName);
		if (ss != null && ss.st != null) {
			srv = ss.st;
		} else if (st != null && st.length > 0) {
			srv = st[0];
		}
		return srv;
	}

	/*
	 * Static accessors for the configured servers of each type:
	 */
	public static CSEnvDiscoveryServerSettings[] getDSAvailableServers() {
		return ds;
	}
	public static CSEnvDominoSettings[] getDominoAvailableServers() {
		return dom;
	}
	public static CSEnvDominoDirectorySettings[] getDominoDirectoryAvailableServers() {
		return domdir;
	}
	public static CSEnvQPSettings[] getQPAvailableServers() {
		return qp;
	}
	public static CSEnvSametimeSettings[] getSTAvailableServers() {
		return st;
	}
	public static CSEnvCustomCredSettings getCustomCredSettings() {
		return custCred;
	}

	/* Constructor - the properties are only read once: */
	private CSEnvironment(HttpServletRequest request) {
		// Order matters. setCredentials reads custCred, extendEnabled and domdir, and setResources
		// reads extendEnabled. All of these are set by this first step.
		setEnvironmentProperties(request);
		setCredentials(request);
		setResources(request);
	}

	/*
	 * Load the environment settings from properties:
	 */
	private void setEnvironmentProperties(HttpServletRequest request) {
		if (cslog.tl.isLogging) {
			cslog.trace("Reading CSEnvironment settings", TRACE_CATEGORY, getClass(), "setEnvironmentProperties");
		}
		// The lock is the CSEnvironment class object. It makes concurrent first requests load once
		// and in turn, because the read check and the writes to the static fields sit inside the
		// lock.
		synchronized (getClass()) {
			if (!read) {
				Properties properties = null;
				boolean noException = true;

				try {
					properties = new Properties();
					// The leading slash resolves from the classpath root. A missing resource gives
					// a null stream, and properties.load then throws. That exception is caught
					// below, so read stays false.
					InputStream stream = this.getClass().getResourceAsStream(CS_PROPERTIES);
					try {
						properties.load(stream);
					} finally {
						// The stream is closed even when load throws, and closing happens before
						// the outer catch logs the error.
						if (stream != null) stream.close();
					}
				} catch (Exception e)
				{        
					cslog.error("Cannot read " + CS_PROPERTIES, TRACE_CATEGORY, getClass(), "setEnvironmentProperties", e);
					noException = false;
				}

				// Nothing is parsed after a failed load, so every static field keeps its earlier
				// value, which is null or false on the first attempt.
				if (noException) {
					peopleTag = setupServerPersonTagProperties(properties);
					custCred  = setupServerCustomCredProperties(properties);
					// These two flags are read before the server arrays. setCredentials and the
					// locale code depend on them.
					extendEnabled = CSEnvironmentSettings.readBoolProperty(properties, CS_SERVER_WEBSPHERE_PORTAL_EXTEND, true);
					wmmPerformance = CSEnvironmentSettings.readBoolProperty(properties, CS_PERF_PROP_USEWMM, true);
					getDomSettings(properties);
					getDomDirSettings(properties);
					getDSSettings(properties);
					getQPSettings(properties);
					getSTSettings(properties);

					// Set last, so a throw while parsing any server type leaves the flag false and
					// the whole load runs again later.
					read = true;
				}
			}
		}

		if (cslog.tl.isLogging) {
			cslog.trace("Done reading CSEnvironment settings", TRACE_CATEGORY, getClass(), "setEnvironmentProperties");
		}
	}
	/*
	 * Reads the person tag settings, if they are enabled.
	 */
	private CSEnvPeopleTagSettings setupServerPersonTagProperties (Properties properties) {
		CSEnvPeopleTagSettings settings = null;
		// The settings object is built only when the properties enable it. Otherwise it stays null
		// and isPersonTagEnabled reports false.
		if (CSEnvPeopleTagSettings.isEnabled(properties)) {
			settings = new CSEnvPeopleTagSettings(properties);
			if (cslog.tl.isLogging) {
				cslog.trace(settings.toStringBuffer().toString(), TRACE_CATEGORY, getClass(), "setupServerPersonTagProperties");
			}
		}
		return settings;
	}
	/**
	 * Gives null when custom credentials are disabled. setCredentials then skips header and cookie
	 * processing.
	 */
	private CSEnvCustomCredSettings setupServerCustomCredProperties (Properties properties) {
		CSEnvCustomCredSettings cc = null;
		// TODO:  This code can be compressed by initializing a server type class and
		// calling the static methods for readProperty in that - but then how do internal
		// users get at the class name?  Redundancy of one line per server type does
		// not seem to hurt too much.
		if (CSEnvCustomCredSettings.isEnabled(properties)) {
			cc = new CSEnvCustomCredSettings(properties);
			if (cslog.tl.isLogging) {
				cslog.trace(cc.toStringBuffer().toString(), TRACE_CATEGORY, getClass(), "setupServerCustomCredProperties");
			}
		}
		return cc;
	}

	// TODO: All of this server type specific business in super class is for initializing
	// the server properties of a certain number of servers of each type.  Would it not
	// be much cleaner to do all this work in the derived object itself, including the
	// array cast ??????

	private CSEnvironmentServerSettings[] createServerArray(int serverTypeNum, int numservers) {
		// Typed arrays are needed so that the callers' casts, such as to CSEnvQPSettings[],
		// succeed. A plain CSEnvironmentServerSettings[] would throw ClassCastException at those
		// casts. An unknown type number gives null.
		switch (serverTypeNum) {
		case SERVER_DD: return new CSEnvDominoDirectorySettings[numservers];
		case SERVER_DM: return new CSEnvDominoSettings[numservers];
		case SERVER_DS: return new CSEnvDiscoveryServerSettings[numservers];
		case SERVER_QP: return new CSEnvQPSettings[numservers];
		case SERVER_ST: return new CSEnvSametimeSettings[numservers];
		}
		return null;
	}

	/**
	 * The returned class is instantiated by reflection in getServerSettings, so each settings
	 * class needs an accessible no-argument constructor.
	 */
	private Class getServerSettingsClass(/* ServerType */int serverTypeNum) {
		switch (serverTypeNum) {
		case SERVER_DD: return CSEnvDominoDirectorySettings.class;
		case SERVER_DM: return CSEnvDominoSettings.class;
		case SERVER_DS: return CSEnvDiscoveryServerSettings.class;
		case SERVER_QP: return CSEnvQPSettings.class;
		case SERVER_ST: return CSEnvSametimeSettings.class;
		}
		return null;
	}

	/**
	 * Writes the item into the ServerSettings field that matches its type. An unknown type number
	 * leaves ss unchanged.
	 */
	private void setServerSettingsItem(/* ServerType */int serverTypeNum, ServerSettings ss, CSEnvironmentServerSettings item) {
		switch (serverTypeNum) {
		case SERVER_DD:
			ss.domdir = (CSEnvDominoDirectorySettings) item;
			break;
		case SERVER_DM:
			ss.dom = (CSEnvDominoSettings) item;
			break;
		case SERVER_DS: 
			ss.ds = (CSEnvDiscoveryServerSettings) item;
			break;
		case SERVER_QP:
			ss.qp = (CSEnvQPSettings) item;
			break;
		case SERVER_ST:
			ss.st = (CSEnvSametimeSettings) item;
			break;
		}
		return;
	}

	/**
	 * Reads numservers numbered entries for one server type into an array. It reuses the old array
	 * when the count is the same and existing elements when present. Each entry that has a
	 * hostname is also registered in serverhash.
	 */
	private CSEnvironmentServerSettings[] getServerSettings(Properties properties, /* ServerType */int serverTypeNum, CSEnvironmentServerSettings[] oldservers, /* loop count */int numservers) {
		CSEnvironmentServerSettings[] servers = null;

		Class ssClass = getServerSettingsClass(serverTypeNum);
		if (cslog.tl.isLogging) {
			cslog.trace("Getting ST settings for server type num "+serverTypeNum+" which has "+numservers+" servers", TRACE_CATEGORY, this.getClass(), "getServerSettings");
		}
		
		// A count of zero or less, or an unknown type, returns null, and the type then reports as
		// disabled.
		if (numservers > 0 && ssClass != null) {
			// A same-sized old array is reused whole, so its existing objects are filled again in
			// place rather than replaced.
			if (oldservers != null && oldservers.length == numservers) {
				servers = oldservers;
			} else {
				servers = createServerArray(serverTypeNum, numservers);
				if (oldservers != null) {
					// keep the existing server entries
					int selclen = qp.length < numservers ? qp.length : numservers;
					for (int j = 0 ; j < selclen ; j++) {
						servers[j] = oldservers[j];
					}
				}
			}

			// Entries are numbered from 1 in the properties. For example, numservers 2 calls
			// readProperties(properties, 1) and then readProperties(properties, 2).
			for (int i = 0 ; i < numservers ; i++ ) {
				CSEnvironmentServerSettings s = servers[i];
				if (cslog.tl.isLogging) {
					cslog.trace("Creating ST settings for server type num "+serverTypeNum+" server number " + i, TRACE_CATEGORY, this.getClass(), "getServerSettings");
				}
				try {
					// Only empty slots get a new instance. Any existing settings object is kept
					// and read again.
					if (s == null) {
						servers[i] = s = (CSEnvironmentServerSettings) ssClass.newInstance();
					}
				} catch (Throwable t) {
					// A failure to create any instance drops the whole array for this type.
					// Entries from earlier loop passes stay registered in serverhash, so
					// getSettingsForServer can still find them.
					return null;
				}
				if (cslog.tl.isLogging) {
					cslog.trace("Reading ST settings for server type num "+serverTypeNum+" server number " + i, TRACE_CATEGORY, this.getClass(), "getServerSettings");
				}
				s.readProperties(properties, i+1);

				String serverName = s.getHostName();

				// Entries without a hostname stay in the array but can't be found by name.
				if (serverName != null) {
					ServerSettings ss = (ServerSettings) serverhash.get(serverName);
					if (ss == null) {
						// A host gets one shared ServerSettings across all types. A second entry
						// of the same type with the same hostname overwrites the first in that
						// field. For example, two Sametime entries both named "h1" leave ss.st
						// pointing at entry 2.
						serverhash.put(serverName, ss = new ServerSettings());
					}
					setServerSettingsItem(serverTypeNum, ss, s);
				}
				if (cslog.tl.isLogging) {
					cslog.trace(servers[i].toStringBuffer().toString(), TRACE_CATEGORY, this.getClass(), "getServerSettings");
				}
			}
		}
		return servers;
	}

	private CSEnvDominoDirectorySettings[] getDomDirSettings(Properties properties) {
		// When the type is disabled, the field keeps its current value, which is null on the first
		// load.
		if (CSEnvDominoDirectorySettings.isEnabled(properties)) {
			// The count comes from the properties under this type's key string. It is passed on as
			// the loop count.
			int numservers = CSEnvironmentServerSettings.numServerType(properties, CSEnvDominoDirectorySettings.getTypeString());
			domdir = (CSEnvDominoDirectorySettings[]) getServerSettings(properties, SERVER_DD, domdir, numservers);
		}
		return domdir;
	}
	private CSEnvDominoSettings[] getDomSettings(Properties properties) {
		if (CSEnvDominoSettings.isEnabled(properties)) {
			int numservers = CSEnvironmentServerSettings.numServerType(properties, CSEnvDominoSettings.getTypeString());
			dom = (CSEnvDominoSettings[]) getServerSettings(properties, SERVER_DM, dom, numservers);
		}
		return dom;
	}
	private CSEnvDiscoveryServerSettings[] getDSSettings(Properties properties) {
		if (CSEnvDiscoveryServerSettings.isEnabled(properties)) {
			int numservers = CSEnvironmentServerSettings.numServerType(properties, CSEnvDiscoveryServerSettings.getTypeString());
			ds = (CSEnvDiscoveryServerSettings[]) getServerSettings(properties, SERVER_DS, ds, numservers);
		}
		return ds;
	}
	private CSEnvQPSettings[] getQPSettings(Properties properties) {
		if (CSEnvQPSettings.isEnabled(properties)) {
			int numservers = CSEnvironmentServerSettings.numServerType(properties, CSEnvQPSettings.getTypeString());
			qp = (CSEnvQPSettings[]) getServerSettings(properties, SERVER_QP, qp, numservers);
		}
		return qp;
	}
	private CSEnvSametimeSettings[] getSTSettings(Properties properties) {
		if (CSEnvSametimeSettings.isEnabled(properties)) {
			int numservers = CSEnvironmentServerSettings.numServerType(properties, CSEnvSametimeSettings.getTypeString());
			if (cslog.tl.isLogging) {
				cslog.trace("Getting ST settings for "+numservers+" servers", TRACE_CATEGORY, this.getClass(), "getSTSettings");
			}
			st = (CSEnvSametimeSettings[]) getServerSettings(properties, SERVER_ST, st, numservers);
		}
		return st;
	}


	/**
	 * Returns false unless the portal extension flag is set. Only then is the portal helper asked.
	 */
	boolean isRTL(PageContext pageContext, Tag parent) {
		boolean bIsRTL = false;
		if (extendEnabled) {
			bIsRTL = WebSpherePortalHelper.isRTL(pageContext, parent);
		}
		return bIsRTL;
	}

	//----------------------------------
	//----------------------------------
	//  CREDENTIAL SECTION
	//----------------------------------
	//----------------------------------

	private void setCredentials(HttpServletRequest request) {
		// Builds credentials only when the session holds none. The sources, in order, are custom
		// header or cookie, basic auth, then either portal user info or a directory lookup, and
		// then the LDAP account of the first directory server. Every request then gets person-tag
		// limits and an LTPA token check, and ends with the "cs_cred" request attribute.
		CSCredentials cs_cred = null;
		HttpSession session = request.getSession(false);

		if (session != null) {	
			cs_cred = (CSCredentials) session.getAttribute("cs_cred");
		}

		if (cs_cred == null) {
			if (cslog.tl.isLogging) {
				cslog.trace("Setting up new credentials, none in the session.", TRACE_CATEGORY, getClass(), "setCredentials");
			}
			
			//this code should be moved to CSCredentials
			//TODO: need LDAP userid/pwd for LDAP credential extensions    
			//check here whether we are going to check for specific header/cookie

			cs_cred = new CSCredentials(request);

			// Custom header or cookie values are applied before setAuth and the portal step, so
			// those later steps can overwrite the user name taken from them.
			if ( custCred != null ) {
				if (cslog.tl.isLogging) {
					cslog.trace("Setting up custom credentials", TRACE_CATEGORY, getClass(), "setCredentials");
				}
				setupCustomCred(cs_cred, request);
			}
			cs_cred.setAuth(request);  // fill in basic auth. if it exists...
			if (cslog.tl.isLogging) {
				cslog.trace("CSEnvironment:setCredentials - just called setAuth");
			}

			// If WebSphere Extend is enabled and the username is not a valid DN then get WPS user info
			if (!isValidDN(cs_cred.getUserName()) && extendEnabled) {
				if (cslog.tl.isLogging) {
					cslog.trace("Assuming WP enabled - calling WebSpherePortalHelper.getWPSUserInfo()", TRACE_CATEGORY, getClass(), "setCredentials");
				}
				// The helper's result is read by position as login name, user name, common name
				// and password. Null entries leave the current values in place.
				java.lang.Object[] wpsUserInfo = WebSpherePortalHelper.getWPSUserInfo(request);
				if (wpsUserInfo[0] != null) {
					cs_cred.setUserLoginName((String) wpsUserInfo[0]);
				}
				if (wpsUserInfo[1] != null) {
					cs_cred.setUserName((String) wpsUserInfo[1]);
				}
				if (wpsUserInfo[2] != null) {
					cs_cred.setCommonName((String) wpsUserInfo[2]);
				}
				if (wpsUserInfo[3] != null) {
					cs_cred.setPassword((String) wpsUserInfo[3]);
				}
			} else
			{
				if (cslog.tl.isLogging) {
					cslog.trace("Assuming WP is not enabled - calling internal initialization", TRACE_CATEGORY, getClass(), "setCredentials");
				}
				//not a portlet - simulate WPS behavior
				setupNonPortalCred(cs_cred, request);
			}
			//If WebSphere Extend is enabled then use LDAP userid/pwd
			if (extendEnabled)
				setLDAPUseridCredentials(cs_cred);
			// In this branch the object is cached in the session only with the extension on, a
			// non-null user name and an existing session. setupNonPortalCred does its own session
			// store.
			if ( ((cs_cred.getUserName()!=null)) && extendEnabled && (session != null)) {

				session.setAttribute("cs_cred", cs_cred);
				if (cslog.tl.isLogging) {
					cslog.trace("CS Credentials has been set in session.", TRACE_CATEGORY, getClass(), "setCredentials");
				}
			}
		}

		//this code sets manager / reports to / people attribute limitations
		//allowed by this server
		cs_cred.setPersonTagLimitations(request, extendEnabled);

		// This also runs for credentials taken from the session. When the request supplies a
		// token, the updated object is stored in the session again.
		if (cs_cred.getLtpaToken()==null) {
			if (cslog.tl.isLogging) {
				cslog.trace("Ltpa token is null in the credentials, set it from the request.", TRACE_CATEGORY, getClass(), "setCredentials");
			}
			boolean tokenSet = cs_cred.setLtpaToken(request);
			if (tokenSet && session != null) {
				session.setAttribute("cs_cred",cs_cred);
			}
			else if (cslog.tl.isLogging) {
				cslog.trace("Ltpa token is null in the request too.", TRACE_CATEGORY, getClass(), "setCredentials");
			}
		}
		// Publishing on the request lets getCredentials(request) return this same object later in
		// the request, even when no session exists.
		request.setAttribute("cs_cred", cs_cred);
	}

	/**
	 * True only when the text contains "=" after its first character. For example, "cn=a,o=b"
	 * gives true, "a/b" gives false, and "=x" gives false because indexOf returns 0.
	 */
	private boolean isValidDN(String userDN){
		boolean retVal = false;
		if (userDN != null && userDN.length() > 0 && userDN.indexOf("=") > 0)
		{
			retVal = true;
		}
		return retVal;
	}

	/**
	 * True for any non-null, non-empty string.
	 */
	private boolean isValidUserName(String user){
		boolean retVal = false;
		if (user != null && user.length() > 0)
		{
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Only the first directory server's account is used. Without one, the LDAP fields of the
	 * credentials are not touched.
	 */
	private void setLDAPUseridCredentials(CSCredentials cs_cred) {
		//Get the ldap userid and password from the first
		//domino directory server entry
		if (domdir != null && domdir.length > 0 && domdir[0]!=null){
			setLDAPUseridCredentials(cs_cred,domdir[0]);
		}        
	}

	/**
	 * Both the user name and the stored password must be non-empty. Otherwise both LDAP fields are
	 * set to null, replacing any earlier values.
	 */
	private void setLDAPUseridCredentials(CSCredentials cs_cred, CSEnvDominoDirectorySettings dds) {
		String decryptedpassword = null;

		String ldapusername = dds.getUserName();
		String encryptedpassword = dds.getPassword();

		//decrypt password
		if (ldapusername != null && ldapusername.length() > 0 && encryptedpassword != null && encryptedpassword.length() > 0 )
			decryptedpassword = WebSpherePortalHelper.decodePassword(encryptedpassword);
		else {
			ldapusername = null;
			decryptedpassword = null;
		}
		cs_cred.setLDAPUserName(ldapusername);
		cs_cred.setLDAPPassword(decryptedpassword);
	}

	/**
	 * Source names match case-insensitively against "header" and "cookie". Any other value, or
	 * null, skips that item. The user id and the SSO token are configured separately, so one can
	 * come from a header and the other from a cookie.
	 */
	private void setupCustomCred(CSCredentials cs_cred, HttpServletRequest request) {

		//called only if custom credentials is enabled
		//add code to determine whether specific header/cookies would be used
		//called only when there is no existing CS credentials in session

		if (custCred != null) {
			String  uid_source      = custCred.getUseridAttribSource();
			String  useridAttrib    = custCred.getUseridAttrib();
			String  sso_source      = custCred.getSsoTokenAttribSource();
			String  ssoTokenAttrib  = custCred.getSsoTokenAttrib();

			if (uid_source != null && uid_source.equalsIgnoreCase("header")) {
				processDNHeader(request, cs_cred, useridAttrib);
			} else if (uid_source != null && uid_source.equalsIgnoreCase("cookie")) {
				processDNCookie(request, cs_cred, useridAttrib);
			}

			if (sso_source != null &&  sso_source.equalsIgnoreCase("header")) {
				processSSOTokenHeader(request, cs_cred, ssoTokenAttrib);
			} else if (sso_source != null &&  sso_source.equalsIgnoreCase("cookie")) {
				processSSOTokenCookie(request, cs_cred, ssoTokenAttrib);
			}
		}
	}

	private void processDNHeader(HttpServletRequest request, CSCredentials cs_cred, String useridAttrib) {
		String userDN = null;
		// An empty or missing attribute name, or an empty header value, leaves the user name as it
		// was.
		if (useridAttrib != null && useridAttrib.length() > 0) {
			userDN = request.getHeader(useridAttrib);            
			if (userDN != null && userDN.length() > 0){
				// A slash form without "=" is converted from the abbreviated notation with "," as
				// separator. A slash form with "=" just has its slashes turned into commas, so
				// "cn=a/o=b" becomes "cn=a,o=b". Values without a slash pass through unchanged.
				if (userDN.indexOf('/') != -1 )
				{
					if (userDN.indexOf("=") == -1)
						userDN = DominoLDAPConnector.DNAbbrevToCanonical(userDN,',');
					else
						userDN = userDN.replace('/',',');
				}
				cs_cred.setUserName(userDN);
			}
		}
		if (cslog.tl.isLogging) {
			cslog.trace("CSEnvironment:processDNHeader - CS Custom Credentials trace: userDN (Header)  = " + userDN);
			cslog.trace("CSEnvironment:processDNHeader - CS Custom Credentials trace:  userIDAttrib (Header) = " + useridAttrib);
		}
	}

	private void processSSOTokenHeader(HttpServletRequest request, CSCredentials cs_cred, String ssoTokenAttrib) {
		String ssoToken = null;
		if (ssoTokenAttrib != null && ssoTokenAttrib.length() > 0) {
			ssoToken = request.getHeader(ssoTokenAttrib);
			if (ssoToken != null && ssoToken.length() > 0) {
				// The token name is recorded next to the value, so later users know which header
				// supplied it.
				cs_cred.setSSOToken(ssoToken);
				cs_cred.setSSOTokenName(ssoTokenAttrib);
			}
		}
		// Only whether a token was found is traced, not the token itself.
		if (cslog.tl.isLogging) {
			// the token value itself is not written to the log
			cslog.trace("CSEnvironment:processSSOTokenHeader - CS Cutsom Credentials trace: sso token (Header) = " + (ssoToken != null ? "<hidden>" : null));
			cslog.trace("CSEnvironment:processSSOTokenHeader - CS Custom Credentials trace: sso token name (Header) = " + ssoTokenAttrib);
		}
	}

	private void processDNCookie(HttpServletRequest request, CSCredentials cs_cred, String useridAttrib) {
		String userid = null;
		if (useridAttrib != null && useridAttrib.length() > 0) {
			// Unlike the header path, the cookie value is used as the user name without any DN
			// conversion.
			userid = CSCredentials.getCookieValue(useridAttrib,request);
			if ( userid != null && userid.length() > 0) {
				cs_cred.setUserName(userid);
			}
		}
		if (cslog.tl.isLogging) {
			cslog.trace("CSEnvironment:processDNCookie - CS Credentials trace: userID (Cookie)= " + userid);
			cslog.trace("CSEnvironment:processDNCookie - CS Credentials trace: userID name (Cookie)= " + useridAttrib);
		}
	}

	private void processSSOTokenCookie(HttpServletRequest request, CSCredentials cs_cred, String ssoTokenAttrib) {
		String ssoToken = null;
		if (ssoTokenAttrib != null && ssoTokenAttrib.length() > 0) {
			ssoToken = CSCredentials.getCookieValue(ssoTokenAttrib,request);
			// The token and its cookie name are set together, and only for a non-empty value.
			if (ssoToken != null && ssoToken.length() > 0) {
				cs_cred.setSSOToken(ssoToken);
				cs_cred.setSSOTokenName(ssoTokenAttrib);
			}
		}
		if (cslog.tl.isLogging) {
			// the token value itself is not written to the log
			cslog.trace("CSEnvironment:processSSOTokenCookie - CS Credentials trace: sso token (Cookie)= " + (ssoToken != null ? "<hidden>" : null));
			cslog.trace("CSEnvironment:processSSOTokenCookie - CS Credentials trace: sso token name (Cookie)= " + ssoTokenAttrib);
		}        
	}

	private void dumpHeader(HttpServletRequest request) {
		Enumeration headerNames = request.getHeaderNames();
		String headerName = null;
		Enumeration values = null;

		while (headerNames.hasMoreElements()) {
			headerName = (String) headerNames.nextElement();
			values = request.getHeaders(headerName);

			while (values.hasMoreElements()) {
				if (cslog.tl.isLogging) {
					cslog.trace(headerName + "=" + values.nextElement());
				}
			}
		}
	}

	//called only when there is no CS Credentials object in session

	private void setupNonPortalCred(CSCredentials cs_cred, HttpServletRequest request) {

		// The token is read before any change. It is checked at the end to report a token that
		// came without a user name.
		String userName = cs_cred.getUserName();
		String ssoToken = cs_cred.getLtpaToken();

		if (cslog.tl.isLogging && ssoToken != null) {
			cslog.trace("SsoToken is present.", TRACE_CATEGORY, getClass(), "setupNonPortalCred");
		}
		// Basic auth is tried only when earlier steps found no user name.
		if (userName == null) {
			if (cslog.tl.isLogging) {
				cslog.trace("Collaborative Services setting username/pwd from request. The user name was null!", TRACE_CATEGORY, getClass(), "setupNonPortalCred");
				cslog.trace("Collaborative Services - trying Basic Authentication...", TRACE_CATEGORY, getClass(), "setupNonPortalCred");
			}
			cs_cred.getBasicAuth(request); // attempt to set basic authentication
		}
		userName = cs_cred.getUserName();
		if (cslog.tl.isLogging) {
			cslog.trace("Cred. username = " + userName, TRACE_CATEGORY, getClass(), "setupNonPortalCred");
		}
		if (userName == null) {
			cslog.error("Collaborative Services encountered an error. The user name is null - tried basic authentication!", TRACE_CATEGORY, getClass(), "setupNonPortalCred");
		} else {
			String password = cs_cred.getPassword();
			// The login name becomes the name as given. The user name becomes the DN from
			// DominoService, and the common name is derived from that DN.
			String[] dominoNames = determineDominoUserNames(userName, password);
			if (dominoNames[0] != null) {
				cs_cred.setUserLoginName(dominoNames[0]);
			}
			if (dominoNames[1] != null) {
				cs_cred.setUserName(dominoNames[1]);
				cs_cred.setCommonName(CSCredentials.getCommonName(dominoNames[1]));
			}

			// Unlike the portal branch, this stores the credentials in the session whatever the
			// extension flag is, as long as a session exists.
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.setAttribute("cs_cred",cs_cred);
				if (cslog.tl.isLogging) {
					cslog.trace("CS Credentials has been set in session (using Basic Authentication.)", TRACE_CATEGORY, getClass(), "setupNonPortalCred");
				}
			}
		}
		// userName here is the value read again after the basic-auth attempt.
		if (ssoToken != null && userName == null) {
			cslog.error  ("The ltpa token is available, but is not currently supported outside WPS", TRACE_CATEGORY, getClass(), "setupNonPortalCred");
		}

	}	   

	/**
	 * Returns {login, distinguishedName}. A throwaway credential made from user and password is
	 * used to obtain DominoService. When the service is absent or returns null, the DN falls back
	 * to the input. For example, "u1" with no service gives {"u1","u1"}.
	 */
	private static String[] determineDominoUserNames(String user, String password) {
		String[] ret = new String[]{null, null};

		CSCredentials cred = new CSCredentials(null, user, password);
		DominoService dominoService = (DominoService) 
		(CSFactory.getService(cred,"com.pelrara.cs.DominoService"));
		if (dominoService != null) {
			ret[1] = dominoService.getDistinguishedName(user);
		}
		if (ret[1] == null) {
			ret[1] = user;
		}
		if (ret[1] != null && cslog.tl.isLogging) {
			cslog.trace("Distinguished Name: " + ret[1], TRACE_CATEGORY, CSEnvironment.class, "determineDominoUserNames");
		}
		ret[0] = user;

		return ret;
	}

	//----------------------------------
	//----------------------------------
	//  LOCALE/LANGUAGE SECTION
	//----------------------------------
	//----------------------------------

	private Locale getDefaultLocale() {
		return m_defaultLocale;
	}        

	private void setDefaultLocale(Locale newDefault) {
		m_defaultLocale = newDefault;
	}

	private Enumeration getLocales(HttpServletRequest request) {
		return request.getLocales();
	}

	/**
	 * With the extension on, the portal locale is preferred. Otherwise, or when it is null, the
	 * request locale is used, and by the servlet API that falls back to the server default when
	 * the client sends none.
	 */
	Locale getPreferredLocale(HttpServletRequest request) {
		Locale locale = null;

		if (extendEnabled) {
			locale = WebSpherePortalHelper.getWPSLocale(request);
		}
		if (locale == null) {
			locale = request.getLocale();
		}

		return locale;
	}

	/**
	 * Behaves like getResources without returning the bundle, so it never rebuilds a bundle that
	 * is already on the request.
	 */
	private void setResources(HttpServletRequest request) {
		ResourceBundle cs_res = (ResourceBundle) request.getAttribute("cs_res");

		if (cs_res == null) {
			cs_res = getResourceBundle(request);
			request.setAttribute("cs_res", cs_res);
		}
	}

	/**
	 * A missing key is tried once more in the English bundle. If it is absent there too, that
	 * second getString throws MissingResourceException out of this method, because the later catch
	 * covers only the try block. Any other exception, such as a null bundle, gives null.
	 */
	String getResourceString(ResourceBundle cs_res, String resId) {
		String resource = null;
		try {
			resource = cs_res.getString(resId);
		} catch (MissingResourceException mre) {
			cs_res = ResourceBundle.getBundle(CS_RESOURCES, Locale.ENGLISH);
			resource = cs_res.getString(resId);
		} catch (Exception e) {
			// do nothing, return null
		}
		return resource;
	}

	/**
	 * Arguments fill numbered placeholders, so "Hello {0}" with {"x"} gives "Hello x". Under
	 * MessageFormat rules, single quotes in the pattern quote text. A missing phrase gives null,
	 * not an exception.
	 */
	String getPhrase(ResourceBundle rb, String  key, Object[] args) {
		String phrase = getResourceString(rb, key);
		if (phrase != null) {
			return MessageFormat.format(phrase, args);
		}
		return phrase;
	}

	/**
	 * Any exception is logged. If getBundle itself fails, null is returned. If only the wrapping
	 * fails, the bundle already assigned is returned unwrapped.
	 */
	private ResourceBundle getResourceBundle(HttpServletRequest request) {
		ResourceBundle cs_res = null;
		Locale curLocale = getPreferredLocale(request);

		try {
			// TODO: Need to check if resource has matched in language? else change it to english
			cs_res = ResourceBundle.getBundle(CS_RESOURCES, curLocale);
			// Through the wrapper, lookups search only the locale file that was found, not its
			// parent bundles. A key found only in the base file therefore misses, and
			// getResourceString then falls back to English.
			cs_res = new CSResourceBundle(cs_res);
		} catch (Exception e) {
			cslog.error("Error finding resource bundle.", TRACE_CATEGORY, getClass(), "getResourceBundle");
		}
		return cs_res;
	}

	//----------------------------------
	//----------------------------------
	//  ST NAME TRANSLATION SECTION
	//----------------------------------
	//----------------------------------

	/**
	 * @param name       the name that needs to be translated
	 * @param request    used to get sametime service info
	 * @param sep        null (name is returned unchanged), or the separator to use
	 * 
	 * @return      name converted to expected name separator
	 */
	public static String getSTName(String name, HttpServletRequest request, String sep) {
		// Only a one-character separator converts anything. Null or longer separators return the
		// name unchanged. "/" and "," use the credential converters. Any other character replaces
		// the separators of a recognized LDAP or Notes name. For example, "." turns "cn=a,o=b"
		// into "cn=a.o=b" when isLDAPName accepts it.
		if (name != null && sep != null && sep.length()==1) {

			if (sep.equals("/")) {
				name = CSCredentials.LDAP2NotesName(name);
			} else if (sep.equals(",")) {
				name = CSCredentials.Notes2LDAPName(name);
			} else {
				char cSep = sep.charAt(0);
				if (DirectoryService.isLDAPName(name)) {
					name = name.replace(',',cSep);
				} else if (DominoService.isNotesName (name)) {
					name = name.replace('/',cSep);
				} 
			}
			if (cslog.tl.isLogging) {
				cslog.trace("Using dn name separator = \"" + sep + "\"", TRACE_CATEGORY, CSEnvironment.class, "getSTName");
				cslog.trace("    Username = " + name, TRACE_CATEGORY, CSEnvironment.class, "getSTName");
			}
		}
		return name;
	}

	/**
	 * @param name       the name that needs to be translated
	 * @param request    used to get sametime service info
	 * 
	 * @return      name converted to expected login name separator
	 */
	public static String getSTLoginName(String name, HttpServletRequest request) {
		if (name != null) {
			// A whole environment is built here, so the credential and resource setup runs again
			// for this request.
			CSEnvironment csEnv = CSEnvironment.getEnvironment(request);
			CSCredentials cred = csEnv.getCredentials(request);

			SametimeService stService = (SametimeService)CSFactory.getService(cred,"com.pelrara.cs.SametimeService");
			// Without a SametimeService, the name is returned unchanged.
			if (stService != null) {

				return getSTName(name,request, stService.getNameSeparator());
			}
		}
		return name;
	}

	/**
	 * @param name       the name that needs to be translated
	 * @param request    used to get sametime service info
	 * 
	 * @return      name converted to expected author separator
	 */
	public static String getSTAuthor(String name, HttpServletRequest request) {
		if (name != null) {
			CSEnvironment csEnv = CSEnvironment.getEnvironment(request);
			CSCredentials cred = csEnv.getCredentials(request);

			// The same lookup as getSTLoginName, but the author separator is used instead of the
			// login separator.
			SametimeService stService = (SametimeService)CSFactory.getService(cred,"com.pelrara.cs.SametimeService");
			if (stService != null) {

				return getSTName(name,request, stService.getAuthorSeparator());
			}
		}
		return name;
	}



	//----------------------------------
	//----------------------------------
	//  CLASS UTILITY SECTION
	//----------------------------------
	//----------------------------------
	public static boolean isExtendEnabled() {
		return extendEnabled;
	}
	public static boolean isWmmPerformance() {
		return wmmPerformance;
	}
	public static CSEnvCustomCredSettings getCustCred() {
		return custCred;
	}
	public static CSEnvPeopleTagSettings getPeopleTag() {
		return peopleTag;
	}
	/**
	 * Accepts the portal-extension constant as well, which getAvailableServers does not. Unknown
	 * or null type names return false.
	 */
	public static boolean isServerAvailable(String serverType) {
		if (CS_SERVER_QUICKPLACE.equalsIgnoreCase(serverType)) {
			return isQPServerEnabled();
		} else if (CS_SERVER_DISCOVERY_SERVER.equalsIgnoreCase(serverType)) {
			return isDSServerEnabled();
		} else if (CS_SERVER_DOMINO_DIRECTORY.equalsIgnoreCase(serverType)) {
			return isDominoDirectoryServerEnabled();
		} else if (CS_SERVER_SAMETIME.equalsIgnoreCase(serverType)) {
			return isSTServerEnabled();
		} else if (CS_SERVER_WEBSPHERE_PORTAL_EXTEND.equalsIgnoreCase(serverType)) {
			return isExtendEnabled();
		}
		else if (CS_SERVER_CUSTOM_CRED.equalsIgnoreCase(serverType))
		{
			return isCustomCredentialsEnabled();
		} 
		else if (CS_SERVER_PERSONTAG.equalsIgnoreCase(serverType))
		{
			return isPersonTagEnabled();
		}
		return false;
	}
	public boolean isEnabled(String serverType) {
		return isServerAvailable(serverType);
	}
	//----------------------------------
	//----------------------------------
	//  INNER CLASS SECTION
	//----------------------------------
	//----------------------------------
	/*
	 * Holds the settings from the properties for connecting to 
	 * a server
	 */
	public class ServerSettings {
		/**
		 * Each field holds at most one settings object of its type for the host, and stays null
		 * when the host has none.
		 */
		public CSEnvDominoSettings dom = null;
		public CSEnvDominoDirectorySettings domdir = null;
		public CSEnvDiscoveryServerSettings     ds = null;
		public CSEnvQPSettings                  qp = null;
		public CSEnvSametimeSettings            st = null;
	} 

	/**
	 * Adapts a bundle by asking the wrapped bundle's own handleGetObject. A null wrapped bundle
	 * yields null for every key.
	 */
	static class CSResourceBundle extends ResourceBundle {
		transient PropertyResourceBundle this_res = null;

		public CSResourceBundle(ResourceBundle original) {
			// A bundle that is not a PropertyResourceBundle makes this cast throw
			// ClassCastException. getResourceBundle catches that exception.
			this_res = (PropertyResourceBundle)original;
		}

		/**
		 * Returning null here makes ResourceBundle.getString throw MissingResourceException, since
		 * this wrapper has no parent set.
		 */
		public Object handleGetObject(String key)  {
			Object ret = null;
			if (this_res != null) {
				ret = this_res.handleGetObject(key);
			}
			return ret;
		}
		public Enumeration getKeys() {
			Enumeration ret = null;
			if (this_res != null) {
				ret = this_res.getKeys();
			}
			return ret;
		}
	}
}
