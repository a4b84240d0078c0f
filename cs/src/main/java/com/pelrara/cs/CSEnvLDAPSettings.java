/*
 * Holds the settings for one LDAP directory server: the connection options, plus the filter
 * templates and attribute lists used for each kind of directory lookup. readProperties lets the
 * superclass read its part first, then overlays the LDAP keys. When no full filter is configured,
 * it builds the user e-mail and mail-server templates from an object class. Templates carry
 * markers such as %v or %c; getQueryString replaces each marker with the value in the matching
 * slot of a parallel array, escaping it with escapeForLDAPSearch, and getNameArray builds that
 * array in the v, c, n, d order of LDAPQUERY_DEFAULT_FROM. set copies another instance's values,
 * and toStringBuffer writes them out under the key constants that readProperties reads.
 */
package com.pelrara.cs;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The fields start at the built-in defaults. A no-argument instance keeps them until
 * readProperties or set replaces them.
 */
public class CSEnvLDAPSettings extends
        CSEnvironmentServerSettings {

    // Default substitution markers, matching the order of getNameArray()
    public static final char[] LDAPQUERY_DEFAULT_FROM = new char[] { 'v', 'c', 'n', 'd' };

    /**
     * This and the other *_FROM constants below are the same array object as
     * LDAPQUERY_DEFAULT_FROM, so writing one element changes all of them.
     */
    public static final char[] LDAPQUERY_DISTINGUISHED_NAME_FROM = LDAPQUERY_DEFAULT_FROM;

    public static final char[] LDAPQUERY_HTTP_HOST_NAME_FROM = LDAPQUERY_DEFAULT_FROM;

    public static final char[] LDAPQUERY_LAST_RESORT_FROM = LDAPQUERY_DEFAULT_FROM;

    public static final char[] LDAPQUERY_USER_EMAIL_ADDR_FROM = LDAPQUERY_DEFAULT_FROM;

    public static final char[] LDAPQUERY_USER_MAILSERVERFILE_FROM = LDAPQUERY_DEFAULT_FROM;

    private boolean allowBaseDnSearch = false;

    private boolean anonymous = false;

    private String LDAPQueryBaseSearch = LDAPQUERY_BASE_SEARCH;

    private String LDAPQueryDistinguishedName = LDAPQUERY_DISTINGUISHED_NAME;

    private String[] LDAPQueryDistinguishedNameAttrib = LDAPQUERY_DISTINGUISHED_NAME_ATTRIB;

    private String[] LDAPQueryCommonNameAttrib = LDAPQUERY_COMMON_NAME_ATTRIB;

    private String LDAPQueryDominoServers = LDAPQUERY_DOMINO_SERVERS;

    private String[] LDAPQueryDominoServersAttrib = LDAPQUERY_DOMINO_SERVERS_ATTRIB;

    private String LDAPQueryHTTPHostName = LDAPQUERY_HTTP_HOST_NAME;

    private String[] LDAPQueryHTTPHostNameAttrib = LDAPQUERY_HTTP_HOST_NAME_ATTRIB;

    private String LDAPQueryLastResort = LDAPQUERY_LAST_RESORT;

    /**
     * Starts null so that readProperties builds this filter from the configured object class
     * unless the full filter key is set.
     */
    private String LDAPQueryUserEMailAddr = null;

    private String[] LDAPQueryUserEMailAddrAttrib = LDAPQUERY_USER_EMAIL_ADDR_ATTRIB;

    /**
     * Starts null for the same reason as LDAPQueryUserEMailAddr: readProperties fills it from the
     * object class when no filter is configured.
     */
    private String LDAPQueryUserMailServerFile = null;

    private String[] LDAPQueryUserMailServerFileAttrib = LDAPQUERY_USER_MAILSERVERFILE_ATTRIB;

    private String password = null;

    private String searchBase = null;

    private boolean SSL = false;

    private String userName = null;

    private static final String CS_LDAPQUERY_BASE_SEARCH = "query_base_search";

    private static final String CS_LDAPQUERY_DISTINGUISHED_NAME = "query_distinguished_name";

    private static final String CS_LDAPQUERY_DISTINGUISHED_NAME_ATTRIB = "query_distinguished_name_attrib";
    
    private static final String CS_LDAPQUERY_COMMON_NAME_ATTRIB = "query_common_name_attrib";

    private static final String CS_LDAPQUERY_DOMINO_SERVERS = "query_domino_servers";

    private static final String CS_LDAPQUERY_DOMINO_SERVERS_ATTRIB = "query_domino_servers_attrib";

    private static final String CS_LDAPQUERY_HTTP_HOST_NAME = "query_http_host_name";

    private static final String CS_LDAPQUERY_HTTP_HOST_NAME_ATTRIB = "httphostname_attrib";

    private static final String CS_LDAPQUERY_HTTP_HOST_PORT_ATTRIB = "httphostport_attrib";

    private static final String CS_LDAPQUERY_LAST_RESORT = "query_last_resort";

    private static final String CS_LDAPQUERY_USER_EMAIL_ADDR = "query_user_emailaddr";

    private static final String CS_LDAPQUERY_USER_EMAIL_ADDR_ATTRIB = "query_user_emailaddr_attrib";

    private static final String CS_LDAPQUERY_USER_MAILSERVERFILE = "query_user_mailserverfile";

    private static final String CS_LDAPQUERY_USER_MAILSERVERFILE_ATTRIB = "query_user_mailserverfile_attrib";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_ALLOW_SEARCH = "allow_dn_search";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_ANONYMOUS = "anonymous";

    public static final String CS_SERVER_DOMINO_LDAP_PROP_BASE = "searchBase";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_EMAIL_ATTRIB = "email_attrib";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_EMAIL_OBJECTCLASS = "email_objectclass";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_HOST = "host";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_MAILFILE_ATTRIB = "mailfile_attrib";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_MAILFILESERVER_OBJECTCLASS = "mailfileserver_objectclass";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_MAILSERVER_ATTRIB = "mailserver_attrib";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_PASSWORD = "encryptedpwd";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_SSL = "ssl";

    private static final String CS_SERVER_DOMINO_LDAP_PROP_USERNAME = "userid";

    private static final String CS_SERVER_LDAP = "CS_SERVER_LDAP";

    private static final String EMAIL_OBJECT_DEFAULT = "person";

    private static final String LDAPQUERY_BASE_SEARCH = "(objectclass=*)";

    /**
     * Both %c markers receive the common name, which is slot 1 of getNameArray, because
     * getQueryString replaces every occurrence of a marker and not only the first.
     */
    private static final String LDAPQUERY_DISTINGUISHED_NAME = "(& (objectclass=person) (|(uid=%c)(cn=%c)))";

    private static final String[] LDAPQUERY_DISTINGUISHED_NAME_ATTRIB = { "cn" };

    private static final String[] LDAPQUERY_COMMON_NAME_ATTRIB = { "cn" };
    
    private static final String LDAPQUERY_DOMINO_SERVERS = "(&(objectclass=dominoServer)(http-hostname=*))";

    private static final String[] LDAPQUERY_DOMINO_SERVERS_ATTRIB = { "http-hostname" };

    /**
     * Each %v becomes the "cn=value" form from slot 0 of getNameArray, so each branch ends with an
     * attribute assertion such as (cn=...).
     */
    private static final String LDAPQUERY_HTTP_HOST_NAME = "(| (& (objectclass=server)(%v) ) (& (objectclass=dominoServer)(%v) ) )";

    private static final String[] LDAPQUERY_HTTP_HOST_NAME_ATTRIB = { "http-hostname", "http-port" };

    private static final String LDAPQUERY_LAST_RESORT = "(| (& (objectclass=person)(%v) ) (& (objectclass=groupOfNames)(%v) )(& (objectclass=server)(%v) )(& (objectclass=dominoServer)(%v) ))";

    private static final String[] LDAPQUERY_USER_EMAIL_ADDR_ATTRIB = { "internetaddress" };

    /**
     * readProperties fills in only %o. The %v is left in the built template for a later
     * getQueryString call with the name array.
     */
    private static final String LDAPQUERY_USER_INFO = "(&(objectclass=%o)(%v))";

    // Type of request objects to query on
    private static final char[] LDAPQUERY_USER_INFO_FROM = { 'o' };

    /**
     * Index 0 is the mail-server attribute and index 1 the mail-file attribute. readProperties
     * relies on this order when it fills in the legacy per-attribute keys.
     */
    private static final String[] LDAPQUERY_USER_MAILSERVERFILE_ATTRIB = { "mailserver", "mailfile" };

    private static final String MAILFILESERVER_OBJECT_DEFAULT = "person";

    /**
     * Serves both as the tokenizer delimiter in getQueryString and as the prefix put back in front
     * of markers that are not replaced.
     */
    private static final String VAR_MARKER = "%";

    // v	name in "cn=value" form
    // c	common name
    // n	notes name
    // d	distinguished name
    // o	ldapObjectClass

    private static final String CUSTOM = "custom_ldap_";

    /**
     * Splits a configured attribute list on colon, semicolon, comma or space. Runs of separators
     * produce no empty entries, so "mailserver, mailfile" gives {"mailserver", "mailfile"} and an
     * empty string gives a zero-length array. Callers pass only non-null values.
     */
    public static String[] getAttributeArray(String settings)
    {
        StringTokenizer st = new StringTokenizer(
            settings, ":;, "); //$NON-NLS-1$
        ArrayList v = new ArrayList();
        while (st.hasMoreTokens())
            v.add(st.nextToken());

        int len = v.size();
        String[] retArray = new String[len];
        for (int i = 0; i < len; i++)
            retArray[i] = (String) v.get(i);

        return retArray;
    }

    public static String getCN(String dn)
    {
        return getCN(dn, null);
    }

    /**
     * Reduces a DN to its first RDN and, when base is given, appends the rest of the DN to it. For
     * "CN=Test User,O=Org", if getCommonName returns "test user", ccn becomes "CN=test user" (12
     * characters), and base receives dn.substring(13), which is "O=Org". The value keeps
     * getCommonName's lower case, while the attribute name keeps the DN's case.
     */
    public static String getCN(String dn, StringBuffer base)
    {
        if (cslog.tl.isLogging)
            cslog.trace(
                "Getting 'cn' from dn:" + dn, "CS.LDAP", CSEnvCustomLDAPSettings.class, "getCN"); //$NON-NLS-1$ //$NON-NLS-2$
        String ccn = CSCredentials.getCommonName(dn.toLowerCase());

        // Keep the attribute name of the first RDN
        int eqIndex = dn.indexOf('=');
        // Only the text up to the first '=' is reused as the attribute name, so the result has the
        // form name=value.
        if (eqIndex >= 0)
            ccn = dn.substring(0, eqIndex + 1) + ccn;

        // Add base if required
        int cnlen = ccn.length();
        // The split point comes from ccn's length before any "cn=" prefix is added. The +1 skips
        // the separator between the first RDN and the rest.
        if (base != null && dn.length() > cnlen)
            base.append(dn.substring(cnlen + 1));

        // Prepend CN if forgot
        if (eqIndex < 0)
            ccn = "cn=" + ccn; //$NON-NLS-1$

        if (cslog.tl.isLogging)
            cslog.trace(
                (new StringBuffer()).append("Returning 'cn':").append(ccn).toString(), "CS.LDAP", CSEnvCustomLDAPSettings.class, "getCN");
        return ccn;
    }

    /**
     * Builds the substitution values in the order of LDAPQUERY_DEFAULT_FROM: v is the "cn=value"
     * form, c the bare common name, n the Notes form, and d the LDAP distinguished form. Changing
     * this order or the marker array without changing the other breaks every default template.
     */
    static String[] getNameArray(
            String name)
    {
        String[] to = new String[4];
        to[0] = getCN(name);
        to[1] = CSCredentials.getCommonName(name);
        to[2] = CSCredentials.LDAP2NotesName(name);
        to[3] = CSCredentials.Notes2LDAPName(name);
        return to;
    }

    /**
     * Returns qformat untouched when any argument is null or from is empty. Otherwise each '%'
     * followed by a letter in from is replaced by the escaped value at the same index in to. With
     * LDAPQUERY_USER_INFO, from {'o'} and to {"person"}, the tokens "(&(objectclass=", "o)(" and
     * "v))" give "(&(objectclass=person)(%v))". Here the 'v' is not in from, so "%v" stays in the
     * result for a second pass with the name array.
     */
    public static String getQueryString(
            String qformat, char[] from, String[] to)
    {
        if (qformat == null || from == null || to == null || from.length <= 0)
            return qformat;
        StringTokenizer st = new StringTokenizer(
            qformat, VAR_MARKER);
        StringBuffer query = new StringBuffer();
        int fromlen = from.length;
        int tolen = to.length;
        // Only indexes present in both arrays take part. Letters beyond the shorter array's length
        // are treated as unknown markers.
        int sublen = fromlen <= tolen ? fromlen : tolen;
        // The text before the first '%' holds no marker, so it is copied without substitution.
        if (st.hasMoreTokens())
            query.append(st.nextToken());
        while (st.hasMoreTokens())
        {
            String t = st.nextToken();
            int len = t.length();
            if (len <= 0)
                continue;
            // Only the first character of a token is the marker letter. The rest of the token is
            // literal filter text up to the next '%'.
            char c = t.charAt(0);
            int i;
            for (i = 0; i < sublen; i++)
            {
                // A matching letter whose value is null is skipped like an unknown letter, so "%"
                // and the letter stay in the output.
                if (c != from[i] || to[i] == null)
                    continue;
                // Values are escaped but the template text is not, so configured filters can use
                // '*' and parentheses freely while names cannot break the filter's structure.
                query.append(escapeForLDAPSearch(to[i]));
                if (len > 1)
                    query.append(t.substring(1));
                break;
            }

            // Unknown marker: keep it unchanged
            if (i >= sublen)
                query.append(VAR_MARKER).append(t);
        }

        return query.toString();
    }

    public static String getTypeString()
    {
        // The constructors and isEnabled use this as the key for the settings type.
        return CS_SERVER_LDAP;
    }

    /**
     * Uses the fixed CS_SERVER_LDAP type key, so it checks only the plain LDAP server type, even
     * for instances built with another serverType.
     */
    public static boolean isEnabled(
            Properties properties)
    {
        return isTypeEnabled(properties, getTypeString());
    }

    public CSEnvLDAPSettings()
    {
    }

    /**
     * Registers this instance under the CS_SERVER_LDAP type key. The three-argument constructor
     * lets a caller pass a different type key.
     */
    public CSEnvLDAPSettings(
            Properties properties, int serverNumber)
    {
        super(properties, getTypeString(), serverNumber);
    }

    public CSEnvLDAPSettings(
            Properties properties, String serverType, int serverNumber)
    {
        super(properties, serverType, serverNumber);
    }

    public String getLDAPQueryBaseSearch()
    {
        return LDAPQueryBaseSearch;
    }

    public String getLDAPQueryDistinguishedName()
    {
        return LDAPQueryDistinguishedName;
    }
    
    public String[] getLDAPQueryCommonNameAttrib()
    {
        return LDAPQueryCommonNameAttrib;
    }

    public String[] getLDAPQueryDistinguishedNameAttrib()
    {
        return LDAPQueryDistinguishedNameAttrib;
    }

    public String getLDAPQueryDominoServers()
    {
        return LDAPQueryDominoServers;
    }

    public String[] getLDAPQueryDominoServersAttrib()
    {
        return LDAPQueryDominoServersAttrib;
    }

    public String getLDAPQueryHTTPHostName()
    {
        return LDAPQueryHTTPHostName;
    }

    public String[] getLDAPQueryHTTPHostNameAttrib()
    {
        return LDAPQueryHTTPHostNameAttrib;
    }

    public String getLDAPQueryLastResort()
    {
        return LDAPQueryLastResort;
    }

    public String getLDAPQueryUserEMailAddr()
    {
        return LDAPQueryUserEMailAddr;
    }

    public String[] getLDAPQueryUserEMailAddrAttrib()
    {
        return LDAPQueryUserEMailAddrAttrib;
    }

    public String getLDAPQueryUserMailServerFile()
    {
        return LDAPQueryUserMailServerFile;
    }

    public String[] getLDAPQueryUserMailServerFileAttrib()
    {
        return LDAPQueryUserMailServerFileAttrib;
    }

    public String getPassword()
    {
        return password;
    }

    public String getSearchBase()
    {
        return searchBase;
    }

    public String getUserName()
    {
        return userName;
    }

    public boolean isAllowBaseDNSearch()
    {
        return allowBaseDnSearch;
    }

    public boolean isAnonymous()
    {
        return anonymous;
    }

    public boolean isSSL()
    {
        return SSL;
    }

    /**
     * Each plain setting passes its current value as the default for readProp. A key absent from
     * properties therefore leaves what an earlier read or set produced, and a second call does not
     * rebuild a filter that is already non-null.
     */
    public void readProperties(Properties properties)
    {
        // The superclass values are read first, so the LDAP "host" key can override the host name
        // that the superclass set.
        super.readProperties(properties);
        setHostName(readProp(
            properties, CS_SERVER_DOMINO_LDAP_PROP_HOST, getHostName()));
        allowBaseDnSearch = readBoolProp(
            properties, CS_SERVER_DOMINO_LDAP_PROP_ALLOW_SEARCH, allowBaseDnSearch);
        SSL = readBoolProp(
            properties, CS_SERVER_DOMINO_LDAP_PROP_SSL, SSL);
        userName = readProp(
            properties, CS_SERVER_DOMINO_LDAP_PROP_USERNAME, userName);
        password = readProp(properties, CS_SERVER_DOMINO_LDAP_PROP_PASSWORD, password);

        anonymous = readBoolProp(
            properties, CS_SERVER_DOMINO_LDAP_PROP_ANONYMOUS, anonymous);
        searchBase = readProp(properties, CS_SERVER_DOMINO_LDAP_PROP_BASE, searchBase);

        LDAPQueryUserMailServerFile = readProp(
            properties, CS_LDAPQUERY_USER_MAILSERVERFILE, LDAPQueryUserMailServerFile);
        // Falls back to the object class key, or "person", and leaves %v in the result for a later
        // call with the name array.
        if (LDAPQueryUserMailServerFile == null)
        {
            String mailFileServerObjectClass = readProp(
                    properties, CS_SERVER_DOMINO_LDAP_PROP_MAILFILESERVER_OBJECTCLASS, MAILFILESERVER_OBJECT_DEFAULT);
                LDAPQueryUserMailServerFile = getQueryString(
                    LDAPQUERY_USER_INFO, LDAPQUERY_USER_INFO_FROM, new String[] { mailFileServerObjectClass });
            }

            // A full attribute list takes precedence over the older single-attribute keys below.
            String temp = readProp(properties, CS_LDAPQUERY_USER_MAILSERVERFILE_ATTRIB);
            if (temp != null)
            {
                LDAPQueryUserMailServerFileAttrib = getAttributeArray(temp);
            }
            else
            {
                String mailServerAttrib = readProp(properties, CS_SERVER_DOMINO_LDAP_PROP_MAILSERVER_ATTRIB);
                String mailFileAttrib = readProp(properties, CS_SERVER_DOMINO_LDAP_PROP_MAILFILE_ATTRIB);

                // If neither legacy key is set, the current array is kept. If only one is set, the
                // other slot falls back to its default, so the array always has two entries in
                // server, file order.
                if ((mailServerAttrib != null) || (mailFileAttrib != null))
                {
                    LDAPQueryUserMailServerFileAttrib = new String[2];

                    if (mailServerAttrib != null)
                    {
                        LDAPQueryUserMailServerFileAttrib[0] = mailServerAttrib;
                    }
                    else
                    {
                        LDAPQueryUserMailServerFileAttrib[0] = LDAPQUERY_USER_MAILSERVERFILE_ATTRIB[0];
                    }

                    if (mailFileAttrib != null)
                    {
                        LDAPQueryUserMailServerFileAttrib[1] = mailFileAttrib;
                    }
                    else
                    {
                        LDAPQueryUserMailServerFileAttrib[1] = LDAPQUERY_USER_MAILSERVERFILE_ATTRIB[1];
                    }
                }
            }

            LDAPQueryUserEMailAddr = readProp(
                properties, CS_LDAPQUERY_USER_EMAIL_ADDR, LDAPQueryUserEMailAddr);

            // Same fallback as the mail-server filter, but with its own object class key.
            if (LDAPQueryUserEMailAddr == null)
            {
                String emailObjectClass = readProp(
                    properties, CS_SERVER_DOMINO_LDAP_PROP_EMAIL_OBJECTCLASS, EMAIL_OBJECT_DEFAULT);
                LDAPQueryUserEMailAddr = getQueryString(
                    LDAPQUERY_USER_INFO, LDAPQUERY_USER_INFO_FROM, new String[] { emailObjectClass });
            }

            temp = readProp(properties, CS_LDAPQUERY_USER_EMAIL_ADDR_ATTRIB);
            if (temp != null)
            {
                LDAPQueryUserEMailAddrAttrib = getAttributeArray(temp);
            }
            else
            {
                // Without a list or a single attribute key, the current e-mail attribute array is
                // left as it was.
                String emailAttrib = readProp(properties, CS_SERVER_DOMINO_LDAP_PROP_EMAIL_ATTRIB);
                if (emailAttrib != null)
                {
                    LDAPQueryUserEMailAddrAttrib = new String[1];
                    LDAPQueryUserEMailAddrAttrib[0] = emailAttrib;
                }
            }

            temp = readProp(properties, CS_LDAPQUERY_DOMINO_SERVERS);
            if (temp != null)
            {
                LDAPQueryDominoServers = temp;
            }

            temp = readProp(properties, CS_LDAPQUERY_DOMINO_SERVERS_ATTRIB);
            if (temp != null)
            {
                LDAPQueryDominoServersAttrib = getAttributeArray(temp);
            }

            temp = readProp(properties, CS_LDAPQUERY_DISTINGUISHED_NAME);
            if (temp != null)
            {
                LDAPQueryDistinguishedName = temp;
            }

            temp = readProp(properties, CS_LDAPQUERY_DISTINGUISHED_NAME_ATTRIB);
            if (temp != null)
            {
                LDAPQueryDistinguishedNameAttrib = getAttributeArray(temp);
            }

            temp = readProp(properties, CS_LDAPQUERY_COMMON_NAME_ATTRIB);
            if (temp != null)
            {
                LDAPQueryCommonNameAttrib = getAttributeArray(temp);
            }

            temp = readProp(properties, CS_LDAPQUERY_HTTP_HOST_NAME);
            if (temp != null)
            {
                LDAPQueryHTTPHostName = temp;
            }

            // The port key is read only when the host-name key is present. If it is set too, the
            // host-name value is used whole as slot 0 rather than split into a list.
            temp = readProp(properties, CS_LDAPQUERY_HTTP_HOST_NAME_ATTRIB);
            if (temp != null)
            {
                String port = readProp(properties, CS_LDAPQUERY_HTTP_HOST_PORT_ATTRIB);
                if (port == null)
                {
                    LDAPQueryHTTPHostNameAttrib = getAttributeArray(temp);
                }
                else
                {
                    LDAPQueryHTTPHostNameAttrib = new String[2];
                    LDAPQueryHTTPHostNameAttrib[0] = temp;
                    LDAPQueryHTTPHostNameAttrib[1] = port;
                }
            }

            temp = readProp(properties, CS_LDAPQUERY_LAST_RESORT);
            if (temp != null)
            {
                LDAPQueryLastResort = temp;
            }

            temp = readProp(properties, CS_LDAPQUERY_BASE_SEARCH);
            if (temp != null)
            {
                LDAPQueryBaseSearch = temp;
            }
        }

    /**
     * Passes the fixed CS_SERVER_LDAP type key to the three-argument form, like the two-argument
     * constructor.
     */
    public void readProperties(Properties properties, int serverNumber)
    {
        readProperties(properties, getTypeString(), serverNumber);
    }

    /**
     * values must be a CSEnvLDAPSettings, or the cast throws ClassCastException after the
     * superclass part has already been copied. The attribute arrays are assigned by reference, so
     * both instances then share the same arrays.
     */
    public void set(CSEnvironmentSettings values)
    {
        super.set(values);

        CSEnvLDAPSettings svalues = (CSEnvLDAPSettings) values;
        allowBaseDnSearch = svalues.allowBaseDnSearch;
        SSL = svalues.SSL;
        userName = svalues.userName;
        password = svalues.password;
        anonymous = svalues.anonymous;
        searchBase = svalues.searchBase;

        LDAPQueryDominoServers = svalues.LDAPQueryDominoServers;
        LDAPQueryDominoServersAttrib = svalues.LDAPQueryDominoServersAttrib;
        LDAPQueryUserMailServerFile = svalues.LDAPQueryUserMailServerFile;
        LDAPQueryUserMailServerFileAttrib = svalues.LDAPQueryUserMailServerFileAttrib;
        LDAPQueryUserEMailAddr = svalues.LDAPQueryUserEMailAddr;
        LDAPQueryUserEMailAddrAttrib = svalues.LDAPQueryUserEMailAddrAttrib;
        LDAPQueryDistinguishedName = svalues.LDAPQueryDistinguishedName;
        LDAPQueryDistinguishedNameAttrib = svalues.LDAPQueryDistinguishedNameAttrib;
        LDAPQueryCommonNameAttrib = svalues.LDAPQueryCommonNameAttrib;
        LDAPQueryHTTPHostName = svalues.LDAPQueryHTTPHostName;
        LDAPQueryHTTPHostNameAttrib = svalues.LDAPQueryHTTPHostNameAttrib;
        LDAPQueryLastResort = svalues.LDAPQueryLastResort;
        LDAPQueryBaseSearch = svalues.LDAPQueryBaseSearch;
    }

    /**
     * Appends the superclass output first, then the LDAP values under the key constants that
     * readProperties reads. The host name is left to the superclass output.
     */
    public StringBuffer toStringBuffer(
            StringBuffer sb)
    {
        sb = super.toStringBuffer(sb);
        sb = addPropToStringBuffer(sb, CS_SERVER_DOMINO_LDAP_PROP_ALLOW_SEARCH, allowBaseDnSearch);
        sb = addPropToStringBuffer(sb, CS_SERVER_DOMINO_LDAP_PROP_SSL, SSL);
        sb = addPropToStringBuffer(sb, CS_SERVER_DOMINO_LDAP_PROP_ANONYMOUS, anonymous);
        sb = addPropToStringBuffer(sb, CS_SERVER_DOMINO_LDAP_PROP_USERNAME, userName);
        sb = addPropToStringBuffer(sb, CS_SERVER_DOMINO_LDAP_PROP_PASSWORD, password);
        // searchBase is the only value here that is left out when null. The others are always
        // passed to addPropToStringBuffer.
        if (searchBase != null)
            sb = addPropToStringBuffer(sb, CS_SERVER_DOMINO_LDAP_PROP_BASE, searchBase);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_DOMINO_SERVERS, LDAPQueryDominoServers);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_DOMINO_SERVERS_ATTRIB, LDAPQueryDominoServersAttrib);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_USER_MAILSERVERFILE, LDAPQueryUserMailServerFile);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_USER_MAILSERVERFILE_ATTRIB, LDAPQueryUserMailServerFileAttrib);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_USER_EMAIL_ADDR, LDAPQueryUserEMailAddr);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_USER_EMAIL_ADDR_ATTRIB, LDAPQueryUserEMailAddrAttrib);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_DISTINGUISHED_NAME, LDAPQueryDistinguishedName);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_DISTINGUISHED_NAME_ATTRIB, LDAPQueryDistinguishedNameAttrib);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_COMMON_NAME_ATTRIB, LDAPQueryCommonNameAttrib);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_HTTP_HOST_NAME, LDAPQueryHTTPHostName);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_HTTP_HOST_NAME_ATTRIB, LDAPQueryHTTPHostNameAttrib);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_LAST_RESORT, LDAPQueryLastResort);
        sb = addPropToStringBuffer(sb, CS_LDAPQUERY_BASE_SEARCH, LDAPQueryBaseSearch);
        return sb;
    }

    /**
     * The characters that get escaped are '*', '(', ')', backslash and NUL.
     */
    private static final String LDAP_SUB = "*()\\\0"; //$NON-NLS-1$

    /**
     * Escapes the filter-special characters in a substituted value as a backslash followed by two
     * lower-case hex digits. A '*' is kept as a wildcard only when it is the first or last token.
     * For example, "a*b(c)*" becomes "a\2ab\28c\29*".
     */
    private static String escapeForLDAPSearch(
            String s)
    {
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(
            s, LDAP_SUB, true);
        // The tokenizer returns each delimiter as its own token, so every special character
        // arrives alone and can be tested by its length.
        for (boolean firsttoken = true; st.hasMoreTokens(); firsttoken = false)
        {
            String tokn = st.nextToken();
            if (tokn.length() == 1 && LDAP_SUB.indexOf(tokn.charAt(0)) >= 0)
            {
                char c = tokn.charAt(0);
                // st has no more tokens exactly when this '*' ends the string, which makes this
                // test true for a leading or trailing '*' only.
                if (c == '*' && (firsttoken || !st.hasMoreElements()))
                    sb.append(tokn);
                else
                {
                    // LDAP req - Use '\xx' where xx is the hex value.
                    sb.append("\\"); //$NON-NLS-1$
                    String hex = Integer.toHexString(c).toLowerCase();
                    // The code of NUL gives the hex string "0", so this pads it to "00". The other
                    // special characters already give two digits.
                    for (int pad = 2 - hex.length(); pad > 0; pad--)
                        sb.append("0"); //$NON-NLS-1$

                    sb.append(hex);
                }
            } else
            { // Non special character stuff
                sb.append(tokn);
            }
        }

        return sb.toString();
    }
}
