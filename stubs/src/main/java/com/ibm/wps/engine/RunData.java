// Stand-in for the portal engine's per-request data (com.ibm.wps.engine.RunData): the portal user
// that the stand-in portal (PortalFilter) set for the request, and the client that its detection
// (ClientRegistry) finds.
package com.ibm.wps.engine;

import com.ibm.portal.admin.Client;

import javax.servlet.http.HttpServletRequest;

public class RunData
{
	/** The request this data belongs to. */
	private final HttpServletRequest request;

	private RunData(HttpServletRequest request)
	{
		this.request = request;
	}

	/**
	 * The run data of a request.
	 */
	public static RunData from(HttpServletRequest request)
	{
		return new RunData(request);
	}

	/**
	 * The portal user (a com.ibm.wps.puma.User) of the request, or null when it is not
	 * authenticated.
	 */
	public Object getUser()
	{
		return request.getAttribute(PortalFilter.REQUEST_USER);
	}

	/**
	 * The client (browser) of the request, or null when it is not known.
	 */
	public Client getClient()
	{
		return ClientRegistry.getClient(request);
	}
}
