// Stand-in for a logged-in session with the knowledge-discovery server (com.pelrara.KDSAPI.KDSSession).
package com.pelrara.KDSAPI;

public interface KDSSession
{
	KDSCursor createCursor() throws KDSAPIException;

	KDSFTSearch createFTSearch() throws KDSAPIException;

	KDSMetrics createMetrics() throws KDSAPIException;

	KDSRepository createRepository() throws KDSAPIException;

	KDSRepositoryInfo createRepositoryInfo() throws KDSAPIException;

	KDSTaxEdit createTaxEdit() throws KDSAPIException;

	KDSTaxonomyData createTaxonomyData() throws KDSAPIException;

	/**
	 * Throws IllegalArgumentException for an unknown queue.
	 */
	KDSWorkQueueReader createWorkQueueReader(String queueName) throws KDSAPIException;

	/**
	 * Throws IllegalArgumentException for an unknown queue or a bad block size.
	 */
	KDSWorkQueueWriter createWorkQueueWriter(String queueName, KDSWorkQueueAction action, int blockSize) throws KDSAPIException;

	/**
	 * Logs out.
	 */
	void destroy() throws KDSAPIException;
}
