// Stand-in for a user of the portal's user registry (com.ibm.wps.puma.User).
package com.ibm.wps.puma;

public interface User
{
	/**
	 * The value of a user attribute, such as "uid".
	 */
	Object get(String attribute);

	/**
	 * The user's distinguished name.
	 */
	String getId();

	String getUid();

	String getCommonName();

	/**
	 * The e-mail address, or null.
	 */
	String getMail();

	/**
	 * The registry entry of the user (a com.ibm.websphere.wmm.datatype.Member).
	 */
	Object getMember();
}
