// Stand-in for the objects of the discovery toolkit (com.pelrara.KDSAPI): the session of a logged-in
// person and what it creates, working on the data of com.pelrara.stubs.kds.DiscoveryServer.
// A destroyed session creates nothing and its search object no longer searches (KDSAPIException).
// A result set holds the rows of the page asked for, from index 0; selecting a row past them throws
// IndexOutOfBoundsException. Work queues: an unknown queue name, or a block size below 1, is an
// IllegalArgumentException.
package com.pelrara.stubs.kds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.pelrara.KDSAPI.KDSAPIException;
import com.pelrara.KDSAPI.KDSCursor;
import com.pelrara.KDSAPI.KDSDocumentInfoSet;
import com.pelrara.KDSAPI.KDSFTSearch;
import com.pelrara.KDSAPI.KDSMetrics;
import com.pelrara.KDSAPI.KDSPeopleInfoSet;
import com.pelrara.KDSAPI.KDSPlacesInfoSet;
import com.pelrara.KDSAPI.KDSRepository;
import com.pelrara.KDSAPI.KDSRepositoryInfo;
import com.pelrara.KDSAPI.KDSSession;
import com.pelrara.KDSAPI.KDSTaxEdit;
import com.pelrara.KDSAPI.KDSTaxonomyData;
import com.pelrara.KDSAPI.KDSWorkQueueAction;
import com.pelrara.KDSAPI.KDSWorkQueueReader;
import com.pelrara.KDSAPI.KDSWorkQueueWriter;

public final class KDSObjects
{
	private KDSObjects()
	{
	}

	public static KDSSession newSession(String protocol, String hostAndPort, String version, DiscoveryServer.Entry person)
	{
		return new Session(protocol, hostAndPort, version, person);
	}

	/**
	 * A toolkit object that belongs to the session that made it.
	 */
	static class Part implements KDSCursor, KDSMetrics, KDSRepository, KDSRepositoryInfo, KDSTaxEdit, KDSTaxonomyData, KDSWorkQueueReader, KDSWorkQueueWriter
	{
		final String kind;
		final Session session;

		Part(String kind, Session session)
		{
			this.kind = kind;
			this.session = session;
		}

		public String toString()
		{
			return kind + " of " + session.person.get("uid") + " at " + session.base;
		}
	}

	static final class Session implements KDSSession
	{
		final String base;
		final String version;
		final DiscoveryServer.Entry person;
		boolean destroyed;

		Session(String protocol, String hostAndPort, String version, DiscoveryServer.Entry person)
		{
			this.base = protocol + "://" + hostAndPort + "/";
			this.version = version;
			this.person = person;
		}

		Part part(String kind) throws KDSAPIException
		{
			alive();
			return new Part(kind, this);
		}

		void alive() throws KDSAPIException
		{
			if (destroyed)
				throw new KDSAPIException("The session with " + base + " was destroyed");
		}

		public KDSCursor createCursor() throws KDSAPIException
		{
			return part("cursor");
		}

		public KDSFTSearch createFTSearch() throws KDSAPIException
		{
			alive();
			return new Search(this);
		}

		public KDSMetrics createMetrics() throws KDSAPIException
		{
			return part("metrics");
		}

		public KDSRepository createRepository() throws KDSAPIException
		{
			return part("repository");
		}

		public KDSRepositoryInfo createRepositoryInfo() throws KDSAPIException
		{
			return part("repository info");
		}

		public KDSTaxEdit createTaxEdit() throws KDSAPIException
		{
			return part("taxonomy editor");
		}

		public KDSTaxonomyData createTaxonomyData() throws KDSAPIException
		{
			return part("taxonomy data");
		}

		public KDSWorkQueueReader createWorkQueueReader(String queueName) throws KDSAPIException
		{
			queue(queueName);
			return part("reader of queue " + queueName);
		}

		public KDSWorkQueueWriter createWorkQueueWriter(String queueName, KDSWorkQueueAction action, int blockSize) throws KDSAPIException
		{
			queue(queueName);
			if (blockSize < 1)
				throw new IllegalArgumentException("Block size " + blockSize);
			return part("writer of queue " + queueName);
		}

		private void queue(String queueName)
		{
			if (!DiscoveryServer.get().queues.contains(queueName))
				throw new IllegalArgumentException("No work queue " + queueName);
		}

		public void destroy() throws KDSAPIException
		{
			alive();
			destroyed = true;
		}
	}

	static final class Search implements KDSFTSearch
	{
		final Session session;
		int numHits;

		Search(Session session)
		{
			this.session = session;
		}

		/**
		 * The rows of the page, after checking the session, the server version and the paging.
		 */
		Rows page(List<DiscoveryServer.Entry> entries, String query, int start, int limit, boolean ds) throws KDSAPIException
		{
			session.alive();
			if (ds == session.version.startsWith("1.1"))
				throw new KDSAPIException("This search is not offered by Discovery Server " + session.version);
			if (start < 0 || limit < 1)
				throw new KDSAPIException("Bad paging: start " + start + ", limit " + limit);
			List<Double> ranks = new ArrayList<Double>();
			List<DiscoveryServer.Entry> hits = DiscoveryServer.search(entries, query, ranks);
			numHits = hits.size();
			int end = Math.min(hits.size(), start + limit);
			Rows rows = new Rows(session);
			for (int i = start; i < end; i++)
			{
				rows.rows.add(hits.get(i));
				rows.ranks.add(ranks.get(i));
			}
			return rows;
		}

		public KDSPeopleInfoSet searchPeople(int options, String query, int start, int limit) throws KDSAPIException
		{
			return page(DiscoveryServer.get().people, query, start, limit, false);
		}

		public KDSPeopleInfoSet searchDSPeople(int options, String query, int start, int limit) throws KDSAPIException
		{
			return page(DiscoveryServer.get().people, query, start, limit, true);
		}

		public KDSPlacesInfoSet searchPlaces(int options, String query, int start, int limit) throws KDSAPIException
		{
			return page(DiscoveryServer.get().places, query, start, limit, false);
		}

		public KDSPlacesInfoSet searchDSPlaces(int options, String query, int start, int limit) throws KDSAPIException
		{
			return page(DiscoveryServer.get().places, query, start, limit, true);
		}

		public KDSDocumentInfoSet searchDocuments(int options, String query, int start, int limit, String category, String repository) throws KDSAPIException
		{
			return page(DiscoveryServer.get().documents, query, start, limit, false);
		}

		public KDSDocumentInfoSet searchDSDocuments(int options, String query, int start, int limit, String category, String repository) throws KDSAPIException
		{
			return page(DiscoveryServer.get().documents, query, start, limit, true);
		}

		public int getNumHits() throws KDSAPIException
		{
			return numHits;
		}
	}

	/**
	 * The rows of one page of people, places or documents.
	 */
	static final class Rows implements KDSPeopleInfoSet, KDSPlacesInfoSet, KDSDocumentInfoSet
	{
		final Session session;
		final List<DiscoveryServer.Entry> rows = new ArrayList<DiscoveryServer.Entry>();
		final List<Double> ranks = new ArrayList<Double>();
		int current = -1;

		Rows(Session session)
		{
			this.session = session;
		}

		public void setCurrentIndex(int index)
		{
			if (index < 0 || index >= rows.size())
				throw new IndexOutOfBoundsException("No row " + index + " of " + rows.size());
			current = index;
		}

		String get(String name)
		{
			return rows.get(current).get(name);
		}

		public String getDepartment()
		{
			return get("department");
		}

		public String getJobTitle()
		{
			return get("jobtitle");
		}

		public String getLocation()
		{
			return get("location");
		}

		public String getPersonName()
		{
			return get("name");
		}

		public String getPersonNiceName()
		{
			return get("nicename");
		}

		public String getProfileURL()
		{
			return session.base + get("profile");
		}

		public String getSummary()
		{
			return get("summary");
		}

		public double getAffinity()
		{
			return getRank();
		}

		public String getDescription()
		{
			return get("description");
		}

		public String getName()
		{
			return get("name");
		}

		public String getOwner()
		{
			return get("owner");
		}

		public String getPlaceID()
		{
			return get("id");
		}

		public String getURL()
		{
			return get("url");
		}

		public double getRank()
		{
			return ranks.get(current);
		}

		public Date getModifyDateTime()
		{
			return rows.get(current).date("modified");
		}

		public Date getCreateDateTime()
		{
			return rows.get(current).date("created");
		}

		public String getDocAuthor()
		{
			return get("author");
		}

		public String getDocTitle()
		{
			return get("title");
		}

		public String getDocType()
		{
			return get("type");
		}

		public String getDocumentID()
		{
			return get("id");
		}

		public void destroy()
		{
			rows.clear();
			ranks.clear();
			current = -1;
		}
	}
}
