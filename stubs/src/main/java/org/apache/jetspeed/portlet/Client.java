// Stand-in for the client device of the old portlet API (org.apache.jetspeed.portlet.Client): the
// browser's maker and version.
package org.apache.jetspeed.portlet;

public interface Client
{
	String getManufacturer();

	String getVersion();
}
