// Stand-in for the data of a Domino server: databases, views, documents, ACLs and the people who
// may log in, loaded from /domino/domino-data.xml (format: comment at the top of that file). Shared
// by the Notes API stand-in (lotus.domino.NotesFactory, NotesObjects) and the Domino HTTP stand-in
// (DominoServer); both see each other's changes. reset() reloads the file.
//
// Log-in rules (both stand-ins): a person is named by uid, cn, Notes name ("CN=Jane Doe/O=Acme"),
// abbreviated Notes name ("Jane Doe/Acme") or LDAP name ("cn=Jane Doe,o=Acme"), any case, with
// the password of the data set. An LTPA token is valid when it is the ltpatoken of a person in the
// data set (e.g. "LTPA-jdoe-0001"); tokenFor(uid) gives it.
// Access: the ACL entry of the person's Notes name, else -Default-; without a person (HTTP without
// credentials) the Anonymous entry, else -Default-. Reading needs level 2 (reader), creating
// documents 3 (author), changing or removing another's document 4 (editor), changing the ACL 6.
package com.pelrara.stubs.domino;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DominoData
{
	public static final String RESOURCE = "/domino/domino-data.xml";

	/** ACL levels (as lotus.domino.ACL.LEVEL_*). */
	public static final int NOACCESS = 0, READER = 2, AUTHOR = 3, EDITOR = 4, MANAGER = 6;

	private static DominoData current;

	public String serverName;
	public final List<String> hosts = new ArrayList<>();
	public final List<Person> people = new ArrayList<>();
	public final List<Db> databases = new ArrayList<>();
	private final Random random = new Random();

	/** The data in use, loaded on first use. */
	public static synchronized DominoData get()
	{
		if (current == null)
			current = load();
		return current;
	}

	/** Drops all changes: the next get() reloads the data set. */
	public static synchronized void reset()
	{
		current = null;
	}

	/** The LTPA token the stand-ins accept for the person with this uid, or null. */
	public static String tokenFor(String uid)
	{
		for (Person p : get().people)
			if (p.uid.equalsIgnoreCase(uid))
				return p.ltpaToken;
		return null;
	}

	// ---------------------------------------------------------------- model

	public static final class Person
	{
		public String cn, uid, password, notesName, ltpaToken;

		/** Whether a log-in name names this person (see the rules at the top). */
		public boolean isNamed(String name)
		{
			if (name == null)
				return false;
			String n = name.trim();
			String org = notesName.substring(notesName.indexOf("/O=") + 3);
			return n.equalsIgnoreCase(uid) || n.equalsIgnoreCase(cn) || n.equalsIgnoreCase(notesName)
				|| n.equalsIgnoreCase(cn + "/" + org) || n.replace(" ", "").equalsIgnoreCase(("cn=" + cn + ",o=" + org).replace(" ", ""));
		}
	}

	/** A date, a time, or both (item type datetime). */
	public static final class When
	{
		public final LocalDate date;
		public final LocalTime time;

		public When(LocalDate date, LocalTime time)
		{
			this.date = date;
			this.time = time;
		}

		static When parse(String s)
		{
			s = s.trim();
			int t = s.indexOf('T');
			if (s.indexOf('-') < 0)
				return new When(null, LocalTime.parse(s));
			if (t < 0)
				return new When(LocalDate.parse(s), null);
			return new When(LocalDate.parse(s.substring(0, t)), LocalTime.parse(s.substring(t + 1)));
		}

		/** US text as the Notes API gives it: MM/dd/yyyy, hh:mm:ss AM. */
		public String dateText()
		{
			return date == null ? "" : date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US));
		}

		public String timeText(boolean seconds)
		{
			return time == null ? "" : time.format(DateTimeFormatter.ofPattern(seconds ? "hh:mm:ss a" : "hh:mm a", Locale.US));
		}

		/** Domino's ISO form (yyyyMMdd, THHmmss,00) used without preformat. */
		public String isoText()
		{
			String d = date == null ? "" : date.format(DateTimeFormatter.BASIC_ISO_DATE);
			String tm = time == null ? "" : "T" + time.format(DateTimeFormatter.ofPattern("HHmmss")) + ",00";
			return d + tm;
		}

		/** A sort key. */
		String key()
		{
			return (date == null ? "" : date.toString()) + (time == null ? "" : time.toString());
		}
	}

	public static final class Item
	{
		public final String name;
		/** String, Double or When values; more than one for a multi-value item. */
		public final List<Object> values = new ArrayList<>();

		Item(String name)
		{
			this.name = name;
		}

		public String text()
		{
			StringBuilder sb = new StringBuilder();
			for (Object v : values)
			{
				if (sb.length() > 0)
					sb.append(";");
				sb.append(valueText(v));
			}
			return sb.toString();
		}
	}

	/** A value as text: numbers without a zero fraction, dates as MM/dd/yyyy [hh:mm AM]. */
	public static String valueText(Object v)
	{
		if (v == null)
			return "";
		if (v instanceof Double)
		{
			double d = (Double)v;
			return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long)d) : v.toString();
		}
		if (v instanceof When)
		{
			When w = (When)v;
			if (w.date == null)
				return w.timeText(false);
			return w.time == null ? w.dateText() : w.dateText() + " " + w.timeText(false);
		}
		return v.toString();
	}

	public static final class Doc
	{
		public String unid;
		public final Map<String, Item> items = new LinkedHashMap<>();

		public Item item(String name)
		{
			for (Item i : items.values())
				if (i.name.equalsIgnoreCase(name))
					return i;
			return null;
		}

		/** The first value of the item, or null. */
		public Object value(String name)
		{
			Item i = item(name);
			return i == null || i.values.isEmpty() ? null : i.values.get(0);
		}

		public String text(String name)
		{
			Item i = item(name);
			return i == null ? "" : i.text();
		}

		public void put(String name, Object value)
		{
			Item old = item(name);
			if (old != null)
				items.remove(old.name);
			Item i = new Item(name);
			if (value instanceof List)
				i.values.addAll((List<?>)value);
			else if (value instanceof Integer || value instanceof Long || value instanceof Float)
				i.values.add(((Number)value).doubleValue());
			else if (value != null)
				i.values.add(value);
			items.put(name, i);
		}

		Doc copy()
		{
			Doc d = new Doc();
			d.unid = unid;
			for (Item i : items.values())
			{
				Item c = new Item(i.name);
				c.values.addAll(i.values);
				d.items.put(c.name, c);
			}
			return d;
		}
	}

	public static final class Column
	{
		public String title = "", item;
		public int width = 10, dateFmt = 0, numFmt = 0, numAttrib = 0, numDigits = 2;
		public boolean categorized, icon, hidden, sort, inDesign = true;
	}

	public static final class View
	{
		public String name, unid, select;
		public final List<String> aliases = new ArrayList<>();
		public boolean calendar, isPrivate, categorized;
		public final List<Column> columns = new ArrayList<>();

		/** Whether the name or one of the aliases is this text (any case). */
		public boolean isCalled(String text)
		{
			if (name.equalsIgnoreCase(text) || (unid != null && unid.equalsIgnoreCase(text)))
				return true;
			for (String a : aliases)
				if (a.equalsIgnoreCase(text))
					return true;
			return false;
		}

		/** The columns ?ReadDesign lists. */
		public List<Column> designColumns()
		{
			List<Column> ret = new ArrayList<>();
			for (Column c : columns)
				if (c.inDesign)
					ret.add(c);
			return ret;
		}
	}

	/** A view entry: a category (doc null) or a document, with one value per column. */
	public static final class Entry
	{
		public String position;
		public Doc doc;
		public Object[] values;
		public int children;
		public int level;

		public boolean isCategory()
		{
			return doc == null;
		}
	}

	public static final class Db
	{
		public String path, title, template = "", replicaId, release;
		public final Map<String, int[]> acl = new LinkedHashMap<>(); // name -> {level, userType}
		public final List<View> views = new ArrayList<>();
		public final List<Doc> docs = new ArrayList<>();

		public View view(String name)
		{
			for (View v : views)
				if (v.isCalled(name))
					return v;
			return null;
		}

		public Doc doc(String unid)
		{
			for (Doc d : docs)
				if (d.unid.equalsIgnoreCase(unid))
					return d;
			return null;
		}

		/** The access level of the person; null = no log-in (Anonymous, else -Default-). */
		public int access(Person p)
		{
			int[] e = null;
			if (p != null)
				e = aclEntry(p.notesName);
			else
				e = aclEntry("Anonymous");
			if (e == null)
				e = aclEntry("-Default-");
			return e == null ? NOACCESS : e[0];
		}

		int[] aclEntry(String name)
		{
			for (Map.Entry<String, int[]> e : acl.entrySet())
				if (e.getKey().equalsIgnoreCase(name))
					return e.getValue();
			return null;
		}

		/** The view's entries in view order: categories (if categorized) then their documents. */
		public synchronized List<Entry> entries(View v)
		{
			List<Doc> selected = new ArrayList<>();
			for (Doc d : docs)
				if (matches(d, v.select))
					selected.add(d);
			int sortCol = -1;
			for (int i = 0; i < v.columns.size() && sortCol < 0; i++)
				if (v.columns.get(i).sort || v.columns.get(i).categorized)
					sortCol = i;
			if (sortCol >= 0)
			{
				final String item = v.columns.get(sortCol).item;
				Collections.sort(selected, Comparator.comparing((Doc d) -> sortKey(d.value(item))));
			}
			List<Entry> ret = new ArrayList<>();
			boolean cat = v.categorized && !v.columns.isEmpty() && v.columns.get(0).categorized;
			if (!cat)
			{
				int n = 1;
				for (Doc d : selected)
					ret.add(docEntry(v, d, Integer.toString(n++), 0));
				return ret;
			}
			Entry category = null;
			String last = null;
			int top = 0, sub = 0;
			for (Doc d : selected)
			{
				Object value = d.value(v.columns.get(0).item);
				String text = valueText(value);
				if (category == null || !text.equals(last))
				{
					category = new Entry();
					category.position = Integer.toString(++top);
					category.values = new Object[v.columns.size()];
					category.values[0] = value == null ? "" : value;
					ret.add(category);
					last = text;
					sub = 0;
				}
				category.children++;
				Entry e = docEntry(v, d, category.position + "." + (++sub), 1);
				e.values[0] = null;
				ret.add(e);
			}
			return ret;
		}

		private static Entry docEntry(View v, Doc d, String position, int level)
		{
			Entry e = new Entry();
			e.doc = d;
			e.position = position;
			e.level = level;
			e.values = new Object[v.columns.size()];
			for (int i = 0; i < e.values.length; i++)
			{
				String item = v.columns.get(i).item;
				Item it = item == null ? null : d.item(item);
				if (it == null || it.values.isEmpty())
					e.values[i] = "";
				else
					e.values[i] = it.values.size() == 1 ? it.values.get(0) : new ArrayList<>(it.values);
			}
			return e;
		}

		private static String sortKey(Object v)
		{
			if (v instanceof When)
				return ((When)v).key();
			if (v instanceof Double)
				return String.format(Locale.US, "%020.4f", (Double)v);
			return v == null ? "" : v.toString().toLowerCase(Locale.ROOT);
		}

		/** select: "Item=v1|v2;Item2=v3", every part must hold; null or empty selects all. */
		static boolean matches(Doc d, String select)
		{
			if (select == null || select.trim().length() == 0)
				return true;
			for (String part : select.split(";"))
			{
				int eq = part.indexOf('=');
				String text = d.text(part.substring(0, eq).trim());
				boolean any = false;
				for (String alt : part.substring(eq + 1).split("\\|"))
					any |= alt.trim().equalsIgnoreCase(text);
				if (!any)
					return false;
			}
			return true;
		}
	}

	// ---------------------------------------------------------------- look-ups and changes

	/** The database with this path: any case, '\' or '/', ".nsf" may be left out. */
	public synchronized Db db(String path)
	{
		if (path == null)
			return null;
		String p = normalize(path);
		for (Db d : databases)
		{
			String dp = normalize(d.path);
			if (dp.equals(p) || dp.equals(p + ".nsf"))
				return d;
		}
		return null;
	}

	static String normalize(String path)
	{
		String p = path.trim().replace('\\', '/').toLowerCase(Locale.ROOT);
		while (p.startsWith("/"))
			p = p.substring(1);
		return p;
	}

	/** Whether this host name (a ":port" is ignored; null or "" = this server) is served. */
	public boolean serves(String host)
	{
		if (host == null || host.trim().length() == 0)
			return true;
		String h = host.trim();
		int colon = h.indexOf(':');
		if (colon >= 0)
			h = h.substring(0, colon);
		if (h.equalsIgnoreCase(serverName))
			return true;
		for (String s : hosts)
			if (s.equalsIgnoreCase(h))
				return true;
		return false;
	}

	public Person login(String name, String password)
	{
		if (password == null)
			return null;
		for (Person p : people)
			if (p.isNamed(name) && p.password.equals(password))
				return p;
		return null;
	}

	public Person byToken(String token)
	{
		if (token == null)
			return null;
		for (Person p : people)
			if (token.trim().equals(p.ltpaToken))
				return p;
		return null;
	}

	public synchronized String newUnid()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++)
			sb.append("0123456789ABCDEF".charAt(random.nextInt(16)));
		return sb.toString();
	}

	/** A new database at path with the design (views) and ACL of the template; null if it exists. */
	public synchronized Db createFromTemplate(Db template, String path)
	{
		if (db(path) != null)
			return null;
		Db d = new Db();
		d.path = path;
		d.title = template.title;
		d.template = template.title;
		d.replicaId = newUnid().substring(0, 16);
		d.release = template.release;
		for (Map.Entry<String, int[]> e : template.acl.entrySet())
			d.acl.put(e.getKey(), e.getValue().clone());
		d.views.addAll(template.views);
		for (Doc doc : template.docs)
			d.docs.add(doc.copy());
		databases.add(d);
		return d;
	}

	// ---------------------------------------------------------------- loading

	private static DominoData load()
	{
		try (InputStream in = DominoData.class.getResourceAsStream(RESOURCE))
		{
			if (in == null)
				throw new IllegalStateException("Missing " + RESOURCE);
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
			DominoData data = new DominoData();
			data.serverName = root.getAttribute("server");
			for (String h : root.getAttribute("hosts").trim().split("\\s+"))
				data.hosts.add(h);
			for (Element pe : children(root, "person"))
			{
				Person p = new Person();
				p.cn = pe.getAttribute("cn");
				p.uid = pe.getAttribute("uid");
				p.password = pe.getAttribute("password");
				p.notesName = pe.getAttribute("notesname");
				p.ltpaToken = pe.getAttribute("ltpatoken");
				data.people.add(p);
			}
			for (Element de : children(root, "database"))
				data.databases.add(readDb(de));
			return data;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot read " + RESOURCE + ": " + e, e);
		}
	}

	private static Db readDb(Element de)
	{
		Db d = new Db();
		d.path = de.getAttribute("path");
		d.title = de.getAttribute("title");
		d.template = de.getAttribute("template");
		d.replicaId = de.getAttribute("replicaid");
		d.release = de.hasAttribute("release") ? de.getAttribute("release") : null;
		for (Element acl : children(de, "acl"))
			for (Element e : children(acl, "entry"))
				d.acl.put(e.getAttribute("name"), new int[] {Integer.parseInt(e.getAttribute("level")),
					e.hasAttribute("type") ? Integer.parseInt(e.getAttribute("type")) : 0});
		for (Element ve : children(de, "view"))
		{
			View v = new View();
			v.name = ve.getAttribute("name");
			v.unid = ve.getAttribute("unid");
			v.select = ve.getAttribute("select");
			if (ve.hasAttribute("alias"))
				for (String a : ve.getAttribute("alias").split("\\|"))
					v.aliases.add(a);
			v.calendar = flag(ve, "calendar");
			v.isPrivate = flag(ve, "private");
			v.categorized = flag(ve, "categorized");
			for (Element ce : children(ve, "column"))
			{
				Column c = new Column();
				c.title = ce.getAttribute("title");
				c.item = ce.hasAttribute("item") ? ce.getAttribute("item") : null;
				c.width = num(ce, "width", 10);
				c.dateFmt = num(ce, "datefmt", 0);
				c.numFmt = num(ce, "numfmt", 0);
				c.numAttrib = num(ce, "numattrib", 0);
				c.numDigits = num(ce, "numdigits", 2);
				c.categorized = flag(ce, "categorized");
				c.icon = flag(ce, "icon");
				c.hidden = flag(ce, "hidden");
				c.sort = flag(ce, "sort");
				c.inDesign = !"false".equalsIgnoreCase(ce.getAttribute("design"));
				v.columns.add(c);
			}
			d.views.add(v);
		}
		for (Element doce : children(de, "document"))
		{
			Doc doc = new Doc();
			doc.unid = doce.getAttribute("unid");
			for (Element ie : children(doce, "item"))
			{
				String type = ie.getAttribute("type");
				String text = ie.getTextContent();
				Object value;
				if ("number".equals(type))
					value = Double.valueOf(text.trim());
				else if ("datetime".equals(type))
					value = When.parse(text);
				else
					value = text;
				doc.put(ie.getAttribute("name"), value);
			}
			d.docs.add(doc);
		}
		return d;
	}

	private static boolean flag(Element e, String name)
	{
		return "true".equalsIgnoreCase(e.getAttribute(name));
	}

	private static int num(Element e, String name, int dflt)
	{
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : dflt;
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> ret = new ArrayList<>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n = nl.item(i);
			if (n instanceof Element && ((Element)n).getTagName().equals(name))
				ret.add((Element)n);
		}
		return ret;
	}
}
