// Stand-in for the request of the old portlet API (org.apache.jetspeed.portlet.PortletRequest): a
// servlet request that also names the portal user and the client.
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletRequest;

public interface PortletRequest extends HttpServletRequest
{
	/**
	 * The logged-in portal user, or null.
	 */
	User getUser();

	Client getClient();
}
