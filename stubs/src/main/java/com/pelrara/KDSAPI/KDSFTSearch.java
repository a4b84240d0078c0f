// Stand-in for the full-text search of the knowledge-discovery server (com.pelrara.KDSAPI.KDSFTSearch).
package com.pelrara.KDSAPI;

public interface KDSFTSearch
{
	KDSPeopleInfoSet searchPeople(int options, String query, int start, int limit) throws KDSAPIException;

	KDSPeopleInfoSet searchDSPeople(int options, String query, int start, int limit) throws KDSAPIException;

	KDSPlacesInfoSet searchPlaces(int options, String query, int start, int limit) throws KDSAPIException;

	KDSPlacesInfoSet searchDSPlaces(int options, String query, int start, int limit) throws KDSAPIException;

	KDSDocumentInfoSet searchDocuments(int options, String query, int start, int limit, String category, String repository) throws KDSAPIException;

	KDSDocumentInfoSet searchDSDocuments(int options, String query, int start, int limit, String category, String repository) throws KDSAPIException;

	/**
	 * The number of hits of the last search.
	 */
	int getNumHits() throws KDSAPIException;
}
