// Stand-in for the portal engine's per-request data (com.ibm.wps.engine.RunData). This portal has
// no logged-in user and no client detection, so both answers are null.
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
	 * The portal user of the request: null, as no portal user is logged in.
	 */
	public Object getUser()
	{
		return null;
	}

	/**
	 * The client (browser) of the request: null, as no client is detected.
	 */
	public Client getClient()
	{
		return null;
	}
}
