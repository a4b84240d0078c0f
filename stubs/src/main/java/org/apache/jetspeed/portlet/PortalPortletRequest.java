// Stand-in for the request the portal hands a portlet (an org.apache.jetspeed.portlet.PortletRequest):
// the servlet request with the portal user that the stand-in portal set for it
// (com.ibm.portal.puma.request-user) and the client its detection finds.
package org.apache.jetspeed.portlet;

import com.ibm.wps.engine.RunData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class PortalPortletRequest extends HttpServletRequestWrapper implements PortletRequest
{
	public PortalPortletRequest(HttpServletRequest request)
	{
		super(request);
	}

	/**
	 * The portal user, or null when the request is not authenticated.
	 */
	public User getUser()
	{
		final com.ibm.wps.puma.User user = (com.ibm.wps.puma.User)RunData.from(this).getUser();
		if (user == null)
			return null;
		return new User()
		{
			public String getUserID()
			{
				return user.getUid();
			}

			public String getID()
			{
				return user.getId();
			}

			public String getFullName()
			{
				return user.getCommonName();
			}
		};
	}

	/**
	 * The client; its maker and version are null when the portal does not know the browser.
	 */
	public Client getClient()
	{
		final com.ibm.portal.admin.Client client = RunData.from(this).getClient();
		return new Client()
		{
			public String getManufacturer()
			{
				return client != null ? client.getManufacturer() : null;
			}

			public String getVersion()
			{
				return client != null ? client.getVersion() : null;
			}
		};
	}
}
