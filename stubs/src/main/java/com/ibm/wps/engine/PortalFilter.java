// Stand-in for the portal's request handling in front of a page: it installs the portal's CC/PP
// profile factory and, for an authenticated request, puts the portal user (found by login name in
// the user registry) into the request attribute com.ibm.portal.puma.request-user.
package com.ibm.wps.engine;

import com.ibm.wps.engine.ccpp.PortalProfileFactory;
import com.ibm.wps.puma.UserManager;

import java.io.IOException;
import java.util.Vector;

import javax.ccpp.ProfileFactory;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class PortalFilter implements Filter
{
	public static final String REQUEST_USER = "com.ibm.portal.puma.request-user";

	/**
	 * Installs the profile factory unless one is installed already (ProfileFactory keeps the first).
	 */
	public void init(FilterConfig config)
	{
		ProfileFactory.setInstance(new PortalProfileFactory());
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		String login = ((HttpServletRequest)request).getRemoteUser();
		if (login != null)
		{
			Vector users = (Vector)UserManager.instance().findByAttribute("uid", login);
			if (!users.isEmpty())
				request.setAttribute(REQUEST_USER, users.get(0));
		}
		chain.doFilter(request, response);
	}

	public void destroy()
	{
	}
}
