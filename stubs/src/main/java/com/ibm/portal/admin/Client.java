// Stand-in for the portal's description of a client device (com.ibm.portal.admin.Client): the
// browser's maker and version.
package com.ibm.portal.admin;

public interface Client
{
	String getManufacturer();

	String getVersion();
}
