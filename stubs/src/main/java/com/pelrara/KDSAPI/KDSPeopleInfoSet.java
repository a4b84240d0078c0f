// Stand-in for the people found by a search of the knowledge-discovery server (com.pelrara.KDSAPI.KDSPeopleInfoSet).
package com.pelrara.KDSAPI;

public interface KDSPeopleInfoSet
{
	/**
	 * Selects the row the getters read, from 0.
	 */
	void setCurrentIndex(int index);

	String getDepartment();

	String getJobTitle();

	String getLocation();

	String getPersonName();

	String getPersonNiceName();

	String getProfileURL();

	String getSummary();

	double getAffinity();

	void destroy();
}
