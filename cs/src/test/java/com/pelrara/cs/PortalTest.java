/*
 * Checks the credentials and browser capabilities that CSEnvironment draws from a request once
 * PortalFilter has handled it, with WebSpherePortalHelper.cdh set to CCPPProfileHelper,
 * RunDataHelper or null. installPortal initialises the filter once for the class; request() builds
 * a request and session from maps and runs the filter over it; chooseHelperAgain clears the static
 * helper after each test, so no test inherits another's choice.
 */
package com.pelrara.cs;

import static org.junit.Assert.*;

import com.ibm.wps.engine.PortalFilter;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.jetspeed.portlet.PortalPortletRequest;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Credentials and browser capabilities from the stand-in portal (the shipped settings have the
 * portal extension on), through the CC/PP helper, the RunData helper and a portlet request.
 */
public class PortalTest
{
	static final String IE6 = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)";

	@BeforeClass
	public static void installPortal()
	{
		// Initialises the filter once, before any request() call runs it.
		new PortalFilter().init(null);
	}

	@After
	public void chooseHelperAgain()
	{
		// Leaves the helper unset, so the next test starts from no chosen helper.
		WebSpherePortalHelper.cdh = null;
	}

	/**
	 * A request of the user (null: not logged in) with the browser and a session, after the
	 * stand-in portal handled it.
	 */
	static HttpServletRequest request(String user, String agent) throws Exception
	{
		Map<String, Object> attributes = new HashMap<String, Object>();
		Map<String, Object> sessionAttributes = new HashMap<String, Object>();
		// The session keeps its attributes in a map, so credentials stored there can be read back
		// by the test.
		HttpSession session = (HttpSession)Proxy.newProxyInstance(PortalTest.class.getClassLoader(), new Class[] {HttpSession.class},
			(proxy, method, args) -> {
				switch (method.getName())
				{
					case "getAttribute": return sessionAttributes.get(args[0]);
					case "setAttribute": sessionAttributes.put((String)args[0], args[1]); return null;
					default: return null;
				}
			});
		HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance(PortalTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
			(proxy, method, args) -> {
				switch (method.getName())
				{
					case "getRemoteUser": return user;
					case "getHeader": return "User-Agent".equals(args[0]) ? agent : null;
					case "getServerName": return "portal.acme.example";
					case "getSession": return session;
					case "getAttribute": return attributes.get(args[0]);
					case "setAttribute": attributes.put((String)args[0], args[1]); return null;
					default: return null;
				}
			});
		// Runs the filter with an empty chain, so the request carries whatever the filter sets
		// before credentials are read.
		new PortalFilter().doFilter(request, null, (req, res) -> {});
		return request;
	}

	static CSCredentials credentials(HttpServletRequest request)
	{
		return CSEnvironment.getEnvironment(request).getCredentials(request);
	}

	@Test
	public void credentialsFromThePortalUser() throws Exception
	{
		// User name is a comma-separated distinguished name, and the credentials are kept in the
		// session under "cs_cred".
		WebSpherePortalHelper.cdh = new CCPPProfileHelper();
		HttpServletRequest request = request("jdoe", IE6);
		CSCredentials cred = credentials(request);
		assertEquals("jdoe", cred.getUserLoginName());
		assertEquals("cn=Jane Doe,o=Acme", cred.getUserName());
		assertEquals("Jane Doe", cred.getCommonName());
		assertSame(cred, request.getSession(false).getAttribute("cs_cred"));

		WebSpherePortalHelper.cdh = new RunDataHelper();
		cred = credentials(request("jsmith", IE6));
		assertEquals("jsmith/cn=John Smith,o=Acme/John Smith", cred.getUserLoginName() + "/" + cred.getUserName() + "/" + cred.getCommonName());

		// Wrapping the request in PortalPortletRequest gives the same three values.
		cred = credentials(new PortalPortletRequest(request("alee", IE6)));
		assertEquals("alee/cn=Ann Lee,o=Acme/Ann Lee", cred.getUserLoginName() + "/" + cred.getUserName() + "/" + cred.getCommonName());

		// no portal user: nothing is known, nothing kept
		request = request(null, IE6);
		// With no remote user the name is null and nothing is stored under "cs_cred".
		cred = credentials(request);
		assertNull(cred.getUserName());
		assertNull(request.getSession(false).getAttribute("cs_cred"));
	}

	@Test
	public void browserCapabilitiesFromThePortalClient() throws Exception
	{
		String[][] clients = {
			// User-Agent, chat, Netscape 4
			{IE6, "true", "false"},
			{"Mozilla/4.0 (compatible; MSIE 5.5; Windows 98)", "true", "false"},
			{"Mozilla/4.0 (compatible; MSIE 4.01; Windows 98)", "false", "false"},
			{"Mozilla/4.79 [en] (Windows NT 5.0; U)", "true", "true"},
			{"Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.4) Gecko/20011128 Netscape6/6.2.1", "false", "false"},
			{"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.0.1) Gecko/20020823 Netscape/7.0", "true", "false"},
			{"Mozilla/5.0 (X11; Linux x86_64; rv:128.0) Gecko/20100101 Firefox/128.0", "false", "false"},
			{null, "false", "false"}};
		// Both helpers must give the same chat and Netscape 4 answers for every agent, the null
		// agent included.
		for (ClientDataHelper helper : new ClientDataHelper[] {new CCPPProfileHelper(), new RunDataHelper()})
		{
			WebSpherePortalHelper.cdh = helper;
			for (String[] client : clients)
			{
				CSCredentials cred = credentials(request("jdoe", client[0]));
				// The message names the helper and agent, so a failure shows which pair disagreed.
				assertEquals(helper + " " + client[0], client[1] + "/" + client[2], cred.getCapableForChat() + "/" + cred.getIsNetscape4());
			}
		}
		WebSpherePortalHelper.cdh = null;
		// With no helper chosen, a portlet request still gives the capabilities of its User-Agent.
		CSCredentials cred = credentials(new PortalPortletRequest(request("jdoe", "Mozilla/4.79 [en] (Windows NT 5.0; U)")));
		assertEquals("true/true", cred.getCapableForChat() + "/" + cred.getIsNetscape4());
	}
}
