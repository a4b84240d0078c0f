// Stand-in for the portal's CC/PP profile reader (com.ibm.wps.engine.ccpp.CcppUtils). This portal
// keeps no device attributes, so no attribute is found.
package com.ibm.wps.engine.ccpp;

import javax.ccpp.Profile;

public class CcppUtils
{
	/**
	 * The string value of a profile attribute such as "Vendor": null, as none is known.
	 */
	public static String readStringAttribute(String name, Profile profile)
	{
		return null;
	}
}
