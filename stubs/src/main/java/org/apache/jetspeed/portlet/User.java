// Stand-in for the portal user of the old portlet API (org.apache.jetspeed.portlet.User).
package org.apache.jetspeed.portlet;

public interface User
{
	/**
	 * The login name.
	 */
	String getUserID();

	/**
	 * The distinguished name.
	 */
	String getID();

	String getFullName();
}
