// Stand-in for the portal's user registry lookup (com.ibm.wps.puma.UserManager). The registry of
// this portal is empty: every search finds nobody.
package com.ibm.wps.puma;

import java.util.Vector;

public class UserManager
{
	private static final UserManager manager = new UserManager();

	public static UserManager instance()
	{
		return manager;
	}

	/**
	 * The users whose attribute has the value, as a Vector of User; empty when nobody matches.
	 */
	public Object findByAttribute(String attribute, String value)
	{
		return new Vector();
	}
}
