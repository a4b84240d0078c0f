// Stand-in for the portal's CC/PP profile reader (com.ibm.wps.engine.ccpp.CcppUtils).
package com.ibm.wps.engine.ccpp;

import javax.ccpp.Attribute;
import javax.ccpp.Profile;

public class CcppUtils
{
	/**
	 * The value of a profile attribute such as "Vendor" as a string, or null when the profile has
	 * no such attribute.
	 */
	public static String readStringAttribute(String name, Profile profile)
	{
		Attribute attribute = profile.getAttribute(name);
		if (attribute == null || attribute.getValue() == null)
			return null;
		return attribute.getValue().toString();
	}
}
