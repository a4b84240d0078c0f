package com.pelrara.cs;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The credentials of one user: names, password, the tokens and the Basic authentication header
 * forwarded to the back-end servers, the requesting host and what the browser can show. One
 * object is kept per session, as the session attribute "cs_cred".
 */
public class CSCredentials implements Serializable, Cloneable
{
	private static final String TRACE_CATEGORY = "CS.Credentials";
	private static final String LTPA_COOKIE = "LtpaToken";
	private static final String BASIC = "Basic ";

	private String userName = null;
	private String userLoginName = null;
	private String commonName = null;
	private String password = null;
	private String ltpaToken = null;
	private String ssoToken = null;
	private String ssoTokenName = null;
	private String authenticationHeader = null;
	private String requestingHost = null;
	private String ldapUserName = null;
	private String ldapPassword = null;
	private boolean capableForChat = false;
	private boolean isNetscape4 = false;

	/**
	 * Credentials of the user of a request; the requesting host is the host the browser asked for.
	 */
	public CSCredentials(HttpServletRequest request)
	{
		if (request != null)
			requestingHost = request.getServerName();
	}

	/**
	 * Credentials for a user name and password. The request is not read (callers pass null).
	 */
	public CSCredentials(HttpServletRequest request, String userName, String password)
	{
		this(request);
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserLoginName() { return userLoginName; }
	public void setUserLoginName(String userLoginName) { this.userLoginName = userLoginName; }
	public String getCommonName() { return commonName; }
	public void setCommonName(String commonName) { this.commonName = commonName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getLtpaToken() { return ltpaToken; }
	public void setSSOToken(String ssoToken) { this.ssoToken = ssoToken; }
	public void setSSOTokenName(String ssoTokenName) { this.ssoTokenName = ssoTokenName; }
	public String getAuthenticationHeader() { return authenticationHeader; }
	public void setAuthenticationHeader(String header) { authenticationHeader = header; }
	public String getRequestingHost() { return requestingHost; }
	public String getLDAPUserName() { return ldapUserName; }
	public void setLDAPUserName(String name) { ldapUserName = name; }
	public String getLDAPPassword() { return ldapPassword; }
	public void setLDAPPassword(String pwd) { ldapPassword = pwd; }
	public boolean getCapableForChat() { return capableForChat; }
	public boolean getIsNetscape4() { return isNetscape4; }

	/**
	 * Takes the LTPA token from the request's cookie; a null request clears the token and the
	 * custom SSO token, so that nothing is forwarded. Returns whether a token was found.
	 */
	public boolean setLtpaToken(HttpServletRequest request)
	{
		if (request == null)
		{
			ltpaToken = null;
			ssoToken = null;
			ssoTokenName = null;
			return false;
		}
		ltpaToken = getCookieValue(LTPA_COOKIE, request);
		if (cslog.tl.isLogging)
			cslog.trace("LTPA token in the request: " + (ltpaToken != null), TRACE_CATEGORY, getClass(), "setLtpaToken");
		return ltpaToken != null;
	}

	/**
	 * The Cookie header value forwarded to the servers: the LTPA token and the custom SSO token,
	 * or null when there is neither.
	 */
	public String getTokenProperty()
	{
		String ret = null;
		if (ltpaToken != null)
			ret = LTPA_COOKIE + "=" + ltpaToken;
		if (ssoToken != null && ssoTokenName != null)
			ret = (ret == null ? "" : ret + "; ") + ssoTokenName + "=" + ssoToken;
		return ret;
	}

	/**
	 * Keeps the request's Basic Authorization header, to be forwarded to the servers.
	 */
	public void setAuth(HttpServletRequest request)
	{
		String header = request.getHeader("Authorization");
		if (header != null && header.regionMatches(true, 0, BASIC, 0, BASIC.length()))
			authenticationHeader = header;
	}

	/**
	 * Sets user name and password from the request's Basic Authorization header. Returns
	 * {user, password}, or null when the request has none.
	 */
	public String[] getBasicAuth(HttpServletRequest request)
	{
		setAuth(request);
		if (authenticationHeader == null)
			return null;
		String[] ret = null;
		try
		{
			String pair = new String(Base64.getDecoder().decode(authenticationHeader.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			if (colon > 0)
			{
				ret = new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
				userName = ret[0];
				password = ret[1];
			}
		}
		catch (IllegalArgumentException e)
		{
			cslog.error("Invalid Basic authentication header", TRACE_CATEGORY, getClass(), "getBasicAuth", e);
		}
		return ret;
	}

	/**
	 * Sets what the browser of the request can show: the portal's client data when the portal
	 * extension is on, else the User-Agent header.
	 */
	public void setPersonTagLimitations(HttpServletRequest request, boolean extendEnabled)
	{
		if (extendEnabled)
		{
			capableForChat = WebSpherePortalHelper.isCapableForPersonTag(request);
			isNetscape4 = WebSpherePortalHelper.isNetscape4(request);
		}
		else
		{
			String agent = request.getHeader("User-Agent");
			isNetscape4 = agent != null && agent.startsWith("Mozilla/4.") && agent.indexOf("compatible") < 0;
			capableForChat = agent == null || (agent.indexOf("MSIE 4.") < 0 && !isNetscape6(request));
		}
	}

	public Object cloneThis()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public String toString()
	{
		return "CSCredentials[userName=" + userName + ", loginName=" + userLoginName + ", commonName=" + commonName
			+ ", requestingHost=" + requestingHost + ", password=" + (password != null ? "<hidden>" : null)
			+ ", ltpaToken=" + (ltpaToken != null ? "<hidden>" : null) + ", ssoTokenName=" + ssoTokenName + "]";
	}

	/**
	 * The value of the named cookie of the request, or null.
	 */
	public static String getCookieValue(String name, HttpServletRequest request)
	{
		Cookie[] cookies = request.getCookies();
		if (cookies != null && name != null)
		{
			for (int i = 0; i < cookies.length; i++)
			{
				if (name.equals(cookies[i].getName()))
					return cookies[i].getValue();
			}
		}
		return null;
	}

	/**
	 * The common name of an LDAP name ("cn=Jane Doe,o=Org"), a Notes canonical name
	 * ("CN=Jane Doe/O=Org") or abbreviated name ("Jane Doe/Org"): the raw text of the first part,
	 * escapes kept. A plain name comes back unchanged, a name starting with a separator gives null.
	 */
	public static String getCommonName(String name)
	{
		if (name == null || name.length() == 0)
			return name;
		char first = name.charAt(0);
		if (first == '/' || first == ',' || first == '=')
			return null;
		int sep = -1;
		for (int i = 0; i < name.length() && sep < 0; i++)
		{
			char c = name.charAt(i);
			if (c == '\\')
				i++;
			else if (c == ',' || c == '/')
				sep = i;
		}
		int equals = name.indexOf('=');
		if (equals > 0 && (sep < 0 || equals < sep))
			return name.substring(equals + 1, sep < 0 ? name.length() : sep);
		if (sep > 0 && name.charAt(sep) == '/')
			return name.substring(0, sep);
		return name;
	}

	/**
	 * "cn=A,ou=B,o=C" gives "cn=A/ou=B/o=C"; a name not in LDAP form comes back unchanged.
	 */
	public static String LDAP2NotesName(String name)
	{
		if (DirectoryService.isLDAPName(name))
			return name.replace(',', '/');
		return name;
	}

	/**
	 * "CN=A/OU=B/O=C" gives "CN=A,OU=B,O=C"; a name not in Notes form comes back unchanged.
	 */
	public static String Notes2LDAPName(String name)
	{
		if (isNotesName(name))
			return name.replace('/', ',');
		return name;
	}

	public static boolean isNotesName(String name)
	{
		return DominoOnlyService.isNotesName(name);
	}

	/**
	 * True for a Netscape 6 browser, by its User-Agent header.
	 */
	public static boolean isNetscape6(HttpServletRequest request)
	{
		String agent = request.getHeader("User-Agent");
		return agent != null && agent.indexOf("Netscape6/") >= 0;
	}

	/**
	 * Escapes backslashes and quotes for a JavaScript string literal.
	 */
	public static String escapeForJS(String text)
	{
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length() + 8);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\' || c == '"' || c == '\'')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
}
