package com.pelrara.cs;

import com.ibm.wps.engine.ccpp.CcppUtils;

import javax.ccpp.Profile;
import javax.ccpp.ProfileFactory;
import javax.servlet.http.HttpServletRequest;

public class CCPPProfileHelper implements ClientDataHelper
{
    /**
	 * Retrieves user information from the request. 
	 * 
	 * Pattern of user information returned:
	 * 
	 * 		String[0] = The user's uid
	 * 		String[1] = The user's id
	 * 		String[2] = The user's common name
	 * 		String[3] = The user's authentication token (always null here)
	 */
	public Object[] getUserInfo(HttpServletRequest thisRequest)
	{
		// Every slot stays null when the request carries no portal user, so callers always get a
		// four-element array.
		Object[] user = {null, null, null, null};

		com.ibm.wps.puma.User userObj = (com.ibm.wps.puma.User) thisRequest
				.getAttribute("com.ibm.portal.puma.request-user");

		// Retrieve the Puma user object information, if applicable
		if (userObj != null)
		{
			// If a getter throws, the slots filled before it keep their values and the later slots
			// stay null.
			try
			{
				user[0] = userObj.getUid();
				user[1] = userObj.getId();
				user[2] = userObj.getCommonName();

				// No support for token information through Puma
			}
			catch (Exception e)
			{
				cslog.trace("Collaborative Services - failed to read in user information from Portal" + e.toString());				
			}
		}

		return user;
	}

	/**
	 * This method retrieves device information from the client request. 
	 * The device information includes the browser vendor and browser version.  Uses
	 * CCPP API to extract the client information.
	 * 
	 *  @return A string array where the first value is the vendor of the web browser
	 *  and the second value is the version of the web browser
	 */	
	public String[] getBrowserInfo(HttpServletRequest request)
	{
		String[] ret = { null, null };

		// Throwable is caught, so any failure, errors included, leaves both entries null.
		try
		{
			ProfileFactory factory = ProfileFactory.getInstance();
			Profile profile = factory.newProfile(request);

			// A null profile also leaves vendor and version null.
			if (profile != null)
			{
				ret[0] = CcppUtils.readStringAttribute("Vendor", profile);
				ret[1] = CcppUtils.readStringAttribute("BrowserVersion", profile);
			}
		}
		catch (Throwable t)
		{					
			cslog.trace("Collaborative Services - client detection failed");
		}
	
		return ret;
	}
}
