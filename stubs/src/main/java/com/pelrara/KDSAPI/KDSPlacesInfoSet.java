// Stand-in for the places found by a search of the knowledge-discovery server (com.pelrara.KDSAPI.KDSPlacesInfoSet).
package com.pelrara.KDSAPI;

public interface KDSPlacesInfoSet
{
	/**
	 * Selects the row the getters read, from 0.
	 */
	void setCurrentIndex(int index);

	String getDescription();

	String getName();

	String getOwner();

	String getPlaceID();

	String getURL();

	double getRank();

	void destroy();
}
