package com.pelrara.cs;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletRequest;

/**
 * SametimeService.java:  SametimeService is a class within the Collaborative Services layer that represents the 
 * awareness information for the specified Sametime server.
 * @see com.pelrara.cs.CSBaseService
 *
 */

public class SametimeService implements CSBaseService {

    /**
     * Saves the logged in Sametime user for the session associated with
     * the specified credentials and servlet request.
     * @param user the user to save
     * @param cred a <p>Collaborative Services</p> credentials.
     * @param request servlet request
     */
    public static void saveLoggedInUser(CSCredentials cred, HttpServletRequest request, String user) {
        // Hashtable rejects null keys and values, so user must be non-null. The entry is shared
        // across all instances and stays until removeLoggedInUser is called.
        loggedInUsers.put(getSTUserAttrName(cred, request), user);
    }

    /**
     * Returns the logged in Sametime user for the session associated with
     * the specified credentials and servlet request.
     * @param cred a <p>Collaborative Services</p> credentials.
     * @param request servlet request
     * @return the logged in Sametime user or null if no user is logged in
     */
    public static String getLoggedInUser(CSCredentials cred, HttpServletRequest request) {
        // Returns null when nothing was saved under this session or user key.
        return (String)loggedInUsers.get(getSTUserAttrName(cred, request));
    }

    /**
     * Removes the logged in Sametime user for the session associated with
     * the specified credentials and servlet request.
     * @param cred a <p>Collaborative Services</p> credentials.
     * @param request servlet request
     */
    public static void removeLoggedInUser(CSCredentials cred, HttpServletRequest request) {
        loggedInUsers.remove(getSTUserAttrName(cred, request));
    }

    private String m_server = null;
    private String m_fullURL = null;
    private CSEnvSametimeSettings stsettings;
    private boolean m_bInitialized = false;

    SametimeService()
    {}

    /**
     * Initializes the Sametime service
     * @param cred The <p>Collaborative Services</p> credential
     * @param server The server name
     * @param csEnv the Collaborative Services Environment settings
     */
    public void init(CSCredentials cred, String server, CSEnvironmentSettings csEnv) {

        // Settings are taken on every call, but the server and URL below are only set until a
        // pass succeeds.
        stsettings = (CSEnvSametimeSettings)csEnv;

        try {
                if (!m_bInitialized) {
                    if (server != null) {
                        server = server.trim();
                    }
                    m_server = server;

                    m_fullURL = new StringBuffer().append(stsettings.getProtocol()).append("://").append(m_server).toString();

                    int port;
                    if (stsettings != null && (port = stsettings.getPort()) > 0) {
                        m_fullURL = new StringBuffer().append(m_fullURL).append(":").append(Integer.toString(port)).toString();
                    }
                    m_bInitialized = true; // only a pass that did not fail
                }
        } 
        catch (Exception ex) {
            cslog.error("Exception while initializing the SametimeService", TRACE_CATEGORY, getClass(), "init", ex);
            throw ex;
        }
        finally {
            // The settings dump is written only when trace logging is on.
            if (cslog.tl.isLogging) {
                cslog.trace("The following values have been loaded into the SametimeService", TRACE_CATEGORY, getClass(), "init");
                cslog.trace(new StringBuffer().append("    Server = ").append(m_server).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    Protocol = ").append(getProtocol()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    Port = ").append(getPort()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    Full URL = ").append(m_fullURL).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    Version = ").append(stsettings.getVersion()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    ServerApp Port = ").append(getServerappPort()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    Reconnect = ").append(getReconnectValue()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    Timeout = ").append(getTimeoutValue()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    NameFormatForResolve = ").append(stsettings.getNameFormatForResolve()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    DNNameSeparator = ").append(stsettings.getDnNameSeparator()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    DNAuthorSeparator = ").append(stsettings.getDnAuthorSeparator()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    useLTPAToken = ").append(stsettings.isUseLTPAToken()).toString(), TRACE_CATEGORY, null, null);
                cslog.trace(new StringBuffer().append("    initClass = ").append(getInitClass()).toString(), TRACE_CATEGORY, null, null);
            }
        }
    }

    /**
     * Cleanup any resources used
     */
    public void cleanup() {

        // Accessors that read stsettings need init to have been called since this point.
        m_server = null;
        m_fullURL = null;
        stsettings = null;
        m_bInitialized = false;
    }

    /**
     * Get the Sametime Server
     * @return The Sametime server
     */
    public String getServer() {
        return m_server;
    }

    /**
     * Get the Version
     * @return The Sametime server version
     */
    public String getVersion() {
        return stsettings.getVersion();
    }

    /**
     * Get the Protocol
     * @return The Sametime protocol
     */
    public String getProtocol() {
        return stsettings.getProtocol();
    }

    /**
     * Get the Full URL of the Sametime server
     * @return The Sametime server full URL
     */
    public String getFullURL() {
        return m_fullURL;
    }

    /**
     * Get the Port number of the Sametime server
     * @return The Sametime server port number
     */
    public String getPort() {
        // A port of zero or below is reported as null rather than a number.
        if (stsettings.getPort() > 0) 
            return Integer.toString(stsettings.getPort());
        else
            return null;
    }

    /**
     * Get the Serverapp Port number of the Sametime server
     * @return The Sametime ServerApp Port number
     */
    public String getServerappPort()
    {
        if (stsettings.getServerappPort() > 0)
            return Integer.toString(stsettings.getServerappPort());
        else
            return null;
    }

    /**
     * Get the Sametime Resolve Name Format
     * @return Name format
     */
    public String getNameFormat() {
        return stsettings.getNameFormatForResolve();
    }

    /**
     * Get the DN separator character, for example the forward slash '/'
     *  between the components of a distinguished name.
     * @return Name Separator character
     */
    public String getNameSeparator() {
        return stsettings.getDnNameSeparator();
    }

    /**
     * Get the DN Author Separator character, for example the character that
     *  follows the common name in a distinguished name.
     *  Falls back to the name separator if none is configured.
     * @return Author Separator character
     */
    public String getAuthorSeparator() {
        return stsettings.getDnAuthorSeparator() != null ? stsettings.getDnAuthorSeparator() : getNameSeparator();
    }

    /**
     * Use LTPA token for Domino Single Sign On.
     * @return whether the LTPA token is used
     */
    public boolean getUseLTPAToken() {
        return stsettings.isUseLTPAToken();
    }

    /**
     * Get the Sametime Status Format
     * @return Status Format
     */
    public String getWatchNameFormat() {
        return stsettings.getWatchNameFormat();
    }

    /**
     * Get the className of the STAwarenessInit Class
     * @return Init Class name
     */
    public String getInitClass() {
        // The settings hold a Class object; only its name is returned.
        return stsettings.getInitClass().getName();
    }

    /**
     * Get the default timeout value.
     * @return The timeout value
     */
    public String getDefaultTimeout() {
        // This is a fixed default, independent of the server settings.
        return Integer.toString(CSEnvSametimeSettings.DEFAULT_TIMEOUT);
    }

    /**
     * Get the timeout value.
     * @return The timeout value
     */
    public int getTimeoutValue() {
        return stsettings.getTimeout();
    }

    /**
     * Get the default reconnect value.
     * @return The reconnect value
     */
    public String getDefaultReconnect() {
        // This is a fixed default, independent of the server settings.
        return Integer.toString(CSEnvSametimeSettings.DEFAULT_RECONNECT);
    }

    /**
     * Get the reconnect value.
     * @return The reconnect value
     */
    public int getReconnectValue() {
        return stsettings.getReconnect();
    }

    // -----------------------------------------------------------

    private static String getSTUserAttrName(CSCredentials cred, HttpServletRequest request) {
        // The requested session id is used as the key when present. Otherwise the key is "stu:"
        // plus a name and ":" plus the server name, where the name comes from the credentials,
        // then the remote user, then the portlet user's full name. For example, user "u1" on
        // server "host1" gives "stu:u1:host1", and with no name found it gives "stu:host1".
        String name = request.getRequestedSessionId();
        if (name != null) {
            return name;
        }
        StringBuffer key = new StringBuffer("stu:");
        if (cred != null) {
            name = cred.getUserName();
        }
        if (name == null) {
            name = request.getRemoteUser();
            if (name == null && request instanceof PortletRequest) {
                name = ((PortletRequest)request).getUser().getFullName();
            }
        }
        if (name != null) {
            key.append(name).append(":");
        }
        key.append(request.getServerName());
        return key.toString();
    }

    /**
     * This one table is shared by all sessions and instances; Hashtable synchronizes each call.
     */
    private static Hashtable loggedInUsers = new Hashtable();
    private static final String TRACE_CATEGORY = "CS.Sametime";
}
