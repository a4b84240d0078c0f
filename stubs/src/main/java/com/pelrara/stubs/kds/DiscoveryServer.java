// Stand-in for the Discovery Servers that the discovery toolkit (com.pelrara.KDSAPI) talks to: which
// servers are running, and the people, places, documents and work queues they know, loaded from
// /kds/kds-data.xml (format: comment at the top of that file).
//
// A server runs at protocol://host:port once start(protocol, hostAndPort, version) has registered it
// (the example launcher and the tests call it); KDSSystem reports every other server as not
// responding. A missing port means 80 for http and 443 for https. A version starting with "1.1"
// answers the searchPeople/searchPlaces/searchDocuments forms, any other the searchDS* forms.
// Log-in: a person named by uid, nice name or distinguished name (any case) with the password of the
// data set, or the person's LTPA token.
// Search: an entry is a hit when every word of the query (split at white space, any case) occurs in
// one of its text attributes; an empty query hits every entry. Hits whose name or title holds the
// whole query rank 1.0 and come first, the others rank 0.5, in data order. start is the 0-based
// index of the first hit returned, limit the most rows.
package com.pelrara.stubs.kds;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DiscoveryServer
{
	public static final String RESOURCE = "/kds/kds-data.xml";

	private static final Map<String, String> running = new HashMap<String, String>();
	private static DiscoveryServer data;

	final List<Entry> people = new ArrayList<Entry>();
	final List<Entry> places = new ArrayList<Entry>();
	final List<Entry> documents = new ArrayList<Entry>();
	final List<String> queues = new ArrayList<String>();

	/**
	 * One person, place or document: its attributes as in the data file.
	 */
	public static final class Entry
	{
		final Map<String, String> attributes = new HashMap<String, String>();
		final String primary;
		final String[] searched;

		Entry(Element e, String primary, String... searched)
		{
			for (int i = 0; i < e.getAttributes().getLength(); i++)
				attributes.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
			this.primary = primary;
			this.searched = searched;
		}

		public String get(String name)
		{
			return attributes.get(name);
		}

		Date date(String name)
		{
			String v = get(name);
			return v == null ? null : Date.from(LocalDate.parse(v).atStartOfDay(ZoneOffset.UTC).toInstant());
		}

		/**
		 * 1.0 when the name or title holds the whole query, 0.5 when every word is somewhere, else 0.
		 */
		double rank(String query)
		{
			String q = query.trim().toLowerCase(Locale.ROOT);
			for (String word : q.split("\\s+"))
			{
				boolean found = false;
				for (String a : searched)
					if (get(a) != null && get(a).toLowerCase(Locale.ROOT).contains(word))
						found = true;
				if (!found)
					return 0;
			}
			return get(primary).toLowerCase(Locale.ROOT).contains(q) ? 1.0 : 0.5;
		}
	}

	/**
	 * Lets a Discovery Server of this version answer at protocol://hostAndPort.
	 */
	public static synchronized void start(String protocol, String hostAndPort, String version)
	{
		running.put(key(protocol, hostAndPort), version);
	}

	/**
	 * The version of the server running at protocol://hostAndPort, or null when none runs there.
	 */
	public static synchronized String version(String protocol, String hostAndPort)
	{
		return running.get(key(protocol, hostAndPort));
	}

	private static String key(String protocol, String hostAndPort)
	{
		String p = String.valueOf(protocol).toLowerCase(Locale.ROOT);
		String h = String.valueOf(hostAndPort).toLowerCase(Locale.ROOT);
		if (h.indexOf(':') < 0)
			h = h + (p.equals("https") ? ":443" : ":80");
		return p + "://" + h;
	}

	/**
	 * The data set, loaded on first use.
	 */
	public static synchronized DiscoveryServer get()
	{
		if (data == null)
			data = load();
		return data;
	}

	private static DiscoveryServer load()
	{
		DiscoveryServer d = new DiscoveryServer();
		try (InputStream in = DiscoveryServer.class.getResourceAsStream(RESOURCE))
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			NodeList nodes = root.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element e = (Element)nodes.item(i);
				switch (e.getTagName())
				{
					case "person": d.people.add(new Entry(e, "nicename", "uid", "name", "nicename", "department", "jobtitle", "location", "summary")); break;
					case "place": d.places.add(new Entry(e, "name", "name", "owner", "description")); break;
					case "document": d.documents.add(new Entry(e, "title", "title", "author", "type", "summary")); break;
					case "queue": d.queues.add(e.getAttribute("name")); break;
					default: break;
				}
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot read " + RESOURCE, e);
		}
		return d;
	}

	/**
	 * The person with this login name and password, or null.
	 */
	public Entry login(String name, String password)
	{
		if (name == null || password == null)
			return null;
		for (Entry p : people)
			if ((name.equalsIgnoreCase(p.get("uid")) || name.equalsIgnoreCase(p.get("nicename")) || name.equalsIgnoreCase(p.get("name")))
				&& password.equals(p.get("password")))
				return p;
		return null;
	}

	/**
	 * The person whose LTPA token this is, or null.
	 */
	public Entry byToken(String token)
	{
		for (Entry p : people)
			if (token != null && token.trim().equals(p.get("ltpatoken")))
				return p;
		return null;
	}

	/**
	 * The hits of the query among the entries, best first, with their ranks in ranks.
	 */
	static List<Entry> search(List<Entry> entries, String query, List<Double> ranks)
	{
		List<Entry> hits = new ArrayList<Entry>();
		for (double level : new double[] {1.0, 0.5})
			for (Entry e : entries)
				if (e.rank(query == null ? "" : query) == level)
				{
					hits.add(e);
					ranks.add(level);
				}
		return hits;
	}
}
