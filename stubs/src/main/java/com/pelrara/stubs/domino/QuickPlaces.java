// Stand-in for a QuickPlace server on the Domino HTTP stand-in (DominoServer): its servlet
// /servlet/QPServlet and its place-creation form /QuickPlace/QuickPlace/CreateHaiku.nsf, kept in
// memory on the data of DominoData, so a place is what the Domino stand-in serves:
//   place          the databases QuickPlace/<name>/*.nsf with a Main.nsf (not AreaTypes); its
//                  title is the title of Main.nsf; the rooms are its databases
//   room access    the ACL of the room's database: managers 6, authors 3, readers 2; type 3 is a
//                  group, 1 a person (so access over HTTP follows the members)
//   place members  people and groups of the place, at first every name in the rooms' ACLs
//   place types    documents Form=h_PlaceType of QuickPlace/AreaTypes/Main.nsf: h_Name,
//                  h_Description, h_SourcePlace (a new place gets copies of that place's rooms
//                  with empty ACLs), h_Default=1 (the type used when none is named)
//   metadata, lock kept per place here
// Requests (the log-in of DominoServer; a person's DN in any form the data set knows):
//   POST ?actionType=74, Content-Type text/xml (else code 4), body
//        "<service ...>...</service><qpuserdn>DN</qpuserdn>[<userAttrib>..]" searched as text: get_member_places and search answer XML for SAX
//        (<service><servers><server><hostname>.. / <service><search_results>..); the others
//        answer "<?xml ...?><service><status><code>N</code><text>..</text></status>..</service>"
//        with getPlaces <places><place><name>.., getPlaceTypes <placetypes><placetype><name>..
//        <description>..; place actions create, update, remove, forceRemove, lock, unlock; a
//        place without action: <members> with <person|group action="add|remove"> (the place's
//        members) or <rooms><room> with <member action=".."><link idref=".."/> (room access)
//   GET ?actionType=169&q=<place>&d=<room>&dn=..   the room's members: <name>KFname</name>
//        with K = G (group) or P (person), F = M (manager), A (author) or R (reader)
//   GET ?actionType=75&QPDir=<dir>&placeMember=..&placeDesigner=..&placeManager=..
//        the groups become readers, authors and managers of the place's Main.nsf
//   GET CreateHaiku.nsf/...?EditDocument&PresetFields=name;value,... (h_PlaceDir, h_Name title,
//        h_PlaceTypeName, h_UserName and h_SetPassword when there is no log-in): a place; an
//        HTML page, or 400 (bad or existing place) / 401 (no log-in)
// Codes: 0 done, 1 no such place or room, 2 not allowed (no log-in, or not a manager of the
// place), 3 the place exists, 4 bad request, 5 the place is locked, 6 not a member.
// Changes (except creation and 169) need a manager of the place's Main.nsf; a locked place
// takes only unlock, lock, forceRemove and reads.
package com.pelrara.stubs.domino;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.pelrara.stubs.domino.DominoData.Db;
import com.pelrara.stubs.domino.DominoData.Doc;
import com.pelrara.stubs.domino.DominoData.Person;
import com.sun.net.httpserver.HttpExchange;

public final class QuickPlaces
{
	static final String AREA_TYPES = "QuickPlace/AreaTypes/Main.nsf";

	/** What a place holds besides its databases. */
	static final class Place
	{
		boolean locked;
		String lockMessage;
		final Map<String, String> meta = new LinkedHashMap<>();
		/** Member name -> is a group. */
		final Map<String, Boolean> members = new LinkedHashMap<>();
	}

	private static QuickPlaces current;
	private final DominoData data;
	private final Map<String, Place> places = new LinkedHashMap<>();

	private QuickPlaces(DominoData data)
	{
		this.data = data;
	}

	/** The state on the data in use (new after DominoData.reset()). */
	static synchronized QuickPlaces get()
	{
		DominoData d = DominoData.get();
		if (current == null || current.data != d)
			current = new QuickPlaces(d);
		return current;
	}

	static boolean serves(String path)
	{
		String p = path.toLowerCase(Locale.ROOT);
		return p.equals("/servlet/qpservlet") || p.startsWith("/quickplace/quickplace/createhaiku.nsf");
	}

	// ---------------------------------------------------------------- places in the data

	/** The place directories, in data order. */
	private List<String> names()
	{
		List<String> ret = new ArrayList<>();
		for (Db d : data.databases)
		{
			String[] parts = d.path.replace('\\', '/').split("/");
			if (parts.length == 3 && parts[0].equalsIgnoreCase("QuickPlace") && parts[2].equalsIgnoreCase("Main.nsf")
				&& !parts[1].equalsIgnoreCase("AreaTypes"))
				ret.add(parts[1]);
		}
		return ret;
	}

	private Db main(String name)
	{
		return name == null || name.trim().isEmpty() || name.contains("/") || name.equalsIgnoreCase("AreaTypes") ? null
			: data.db("QuickPlace/" + name.trim() + "/Main.nsf");
	}

	private List<Db> rooms(String name)
	{
		List<Db> ret = new ArrayList<>();
		String prefix = "quickplace/" + name.trim().toLowerCase(Locale.ROOT) + "/";
		for (Db d : data.databases)
			if (DominoData.normalize(d.path).startsWith(prefix))
				ret.add(d);
		return ret;
	}

	private Place place(String name)
	{
		if (main(name) == null)
			return null;
		String key = name.trim().toLowerCase(Locale.ROOT);
		Place p = places.get(key);
		if (p == null)
		{
			p = new Place();
			for (Db room : rooms(name))
				for (Map.Entry<String, int[]> e : room.acl.entrySet())
					if (!e.getKey().equals("-Default-") && !e.getKey().equalsIgnoreCase("Anonymous"))
						p.members.put(e.getKey(), e.getValue()[1] == 3);
			places.put(key, p);
		}
		return p;
	}

	/** The Notes name of a person named so, else the name as given. */
	private String canonical(String dn)
	{
		for (Person p : data.people)
			if (p.isNamed(dn))
				return p.notesName;
		return dn.trim();
	}

	private static boolean isManager(Db db, Person asker)
	{
		return asker != null && db.access(asker) >= DominoData.MANAGER;
	}

	private List<Doc> placeTypes()
	{
		List<Doc> ret = new ArrayList<>();
		Db types = data.db(AREA_TYPES);
		if (types != null)
			for (Doc d : types.docs)
				if (d.text("Form").equals("h_PlaceType"))
					ret.add(d);
		return ret;
	}

	/** Makes the place from the type (null or "": the default type); a code. */
	private int create(String name, String title, String type, List<String> managers, Person asker)
	{
		if (asker == null)
			return 2;
		if (name == null || name.trim().isEmpty() || name.matches(".*[/\\\\:*?\"<>|].*"))
			return 4;
		if (main(name) != null || name.trim().equalsIgnoreCase("AreaTypes"))
			return 3;
		Doc pt = null;
		for (Doc d : placeTypes())
			if (type == null || type.trim().isEmpty() ? d.text("h_Default").equals("1") : d.text("h_Name").equalsIgnoreCase(type.trim()))
				pt = d;
		if (pt == null || main(pt.text("h_SourcePlace")) == null)
			return 4;
		for (Db src : rooms(pt.text("h_SourcePlace")))
		{
			String file = src.path.substring(src.path.replace('\\', '/').lastIndexOf('/') + 1);
			Db d = data.createFromTemplate(src, "QuickPlace/" + name.trim() + "/" + file);
			d.acl.clear();
			d.acl.put("-Default-", new int[] {DominoData.NOACCESS, 0});
			for (String m : managers)
				d.acl.put(m, new int[] {DominoData.MANAGER, 1});
			d.title = src.title;
			if (file.equalsIgnoreCase("Main.nsf"))
				d.title = title == null || title.isEmpty() ? name.trim() : title;
		}
		Place p = place(name);
		p.meta.clear();
		p.locked = false;
		return 0;
	}

	// ---------------------------------------------------------------- requests

	synchronized void answer(HttpExchange ex, String path, String query, Person asker) throws IOException
	{
		Map<String, String> params = new LinkedHashMap<>();
		if (query != null)
			for (String part : query.split("&"))
			{
				int eq = part.indexOf('=');
				String key = (eq < 0 ? part : part.substring(0, eq)).toLowerCase(Locale.ROOT);
				String value = eq < 0 ? "" : part.substring(eq + 1);
				// PresetFields stays raw: its values are decoded one by one
				params.put(key, key.equals("presetfields") ? value : decode(value));
			}
		if (!path.toLowerCase(Locale.ROOT).startsWith("/servlet/"))
		{
			createForm(ex, params.get("presetfields"), asker);
			return;
		}
		String action = params.getOrDefault("actiontype", "");
		if (action.equals("74"))
		{
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// the request is an XML document; a form-encoded body would be read as parameters
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.startsWith("text/xml"))
				reply(ex, new String[] {"4", "not an XML request"});
			else
				post(ex, body, asker);
		}
		else if (action.equals("169"))
			reply(ex, memberAccess(params.get("q"), params.get("d"), asker));
		else if (action.equals("75"))
			reply(ex, groups(params, asker));
		else if (action.equals("27"))
			DominoServer.send(ex, 200, "text/html; charset=UTF-8", "<html><body>\nThe place is ready.\n</body></html>\n");
		else
			reply(ex, new String[] {"4", "unknown actionType"});
	}

	private static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return s;
		}
	}

	/** {code, text[, body]} as the plain reply. */
	private static void reply(HttpExchange ex, String[] r) throws IOException
	{
		DominoServer.send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<service><status><code>" + r[0]
			+ "</code><text>" + DominoServer.esc(r[1]) + "</text></status>" + (r.length > 2 ? "\n" + r[2] : "") + "</service>\n");
	}

	private static String[] code(int c)
	{
		String[] text = {"done", "no such place or room", "not allowed", "the place exists", "bad request", "the place is locked",
			"not a member"};
		return new String[] {Integer.toString(c), text[c]};
	}

	private void post(HttpExchange ex, String body, Person asker) throws IOException
	{
		String service = element(body, "service", 0);
		String head = openTag(body, "service");
		if (service == null)
		{
			reply(ex, code(4));
			return;
		}
		if (asker == null)
		{
			reply(ex, code(2));
			return;
		}
		if ("query".equals(attr(head, "action")) && "get_member_places".equals(attr(openTag(service, "query"), "type")))
		{
			DominoServer.send(ex, 200, "text/xml; charset=UTF-8", memberPlaces(ex, service));
			return;
		}
		if ("search".equals(attr(head, "action")))
		{
			DominoServer.send(ex, 200, "text/xml; charset=UTF-8", search(service, asker));
			return;
		}
		String serverAction = attr(openTag(service, "server"), "action");
		if ("getPlaces".equals(serverAction))
		{
			StringBuilder sb = new StringBuilder("<places>");
			for (String n : names())
				sb.append("<place><name>").append(DominoServer.esc(n)).append("</name><title>")
					.append(DominoServer.esc(main(n).title)).append("</title></place>");
			reply(ex, new String[] {"0", "done", sb.append("</places>").toString()});
			return;
		}
		if ("getPlaceTypes".equals(serverAction))
		{
			StringBuilder sb = new StringBuilder("<placetypes>");
			for (Doc d : placeTypes())
				sb.append("<placetype><name>").append(DominoServer.esc(d.text("h_Name"))).append("</name><description>")
					.append(DominoServer.esc(d.text("h_Description"))).append("</description></placetype>");
			reply(ex, new String[] {"0", "done", sb.append("</placetypes>").toString()});
			return;
		}
		String placeTag = openTag(service, "place");
		String place = element(service, "place", 0);
		if (placeTag == null || place == null)
		{
			reply(ex, code(4));
			return;
		}
		reply(ex, code(placeAction(attr(placeTag, "action"), place, service, asker)));
	}

	private int placeAction(String action, String place, String service, Person asker)
	{
		String name = text(element(place, "name", 0));
		if ("create".equals(action))
		{
			String type = null;
			String link = openTag(element(place, "placetype", 0), "link");
			if (link != null)
			{
				// the <placetype id=".."> declared before <places>
				String types = element(service, "placetypes", 0);
				for (int at = types == null ? -1 : start(types, "placetype", 0); at >= 0; at = start(types, "placetype", at + 1))
					if (attr(openTag(types.substring(at), "placetype"), "id").equals(attr(link, "idref")))
						type = text(element(element(types, "placetype", at), "name", 0));
				if (type == null)
					return 4;
			}
			List<String> managers = new ArrayList<>();
			for (String dn : all(element(place, "members", 0), "dn"))
				managers.add(canonical(text(dn)));
			if (managers.isEmpty())
				managers.add(asker.notesName);
			return create(name, text(element(place, "title", 0)), type, managers, asker);
		}
		Db main = main(name);
		Place p = place(name);
		if (p == null)
			return 1;
		if (!isManager(main, asker))
			return 2;
		if ("forceRemove".equals(action) || "remove".equals(action))
		{
			if (p.locked && action.equals("remove"))
				return 5;
			data.databases.removeAll(rooms(name));
			places.remove(name.trim().toLowerCase(Locale.ROOT));
			return 0;
		}
		if ("lock".equals(action) || "unlock".equals(action))
		{
			p.locked = action.equals("lock");
			p.lockMessage = p.locked ? text(element(place, "lock_message", 0)) : null;
			return 0;
		}
		if (p.locked)
			return 5;
		if ("update".equals(action))
		{
			String title = text(element(place, "title", 0));
			if (title != null && !title.isEmpty())
				main.title = title;
			String meta = element(place, "meta_data", 0);
			for (int at = meta == null ? -1 : meta.indexOf('<'); at >= 0; at = meta.indexOf('<', at + 1))
			{
				int gt = meta.indexOf('>', at);
				String key = meta.substring(at + 1, gt);
				int end = meta.indexOf("</" + key + ">", gt);
				if (key.startsWith("/") || end < 0)
					continue;
				p.meta.put(unescape(key), text(meta.substring(gt + 1, end)));
				at = end;
			}
			return 0;
		}
		if (action != null && !action.isEmpty())
			return 4;
		String members = element(place, "members", 0);
		if (members == null)
			return 4;
		// Members named with id are used by the rooms; others are added to or removed from the place.
		Map<String, String[]> byId = new LinkedHashMap<>(); // id -> {name, "G"|"P"}
		int result = 0;
		for (String kind : new String[] {"person", "group"})
			for (int from = start(members, kind, 0); from >= 0; from = start(members, kind, from + 1))
			{
				String tag = openTag(members.substring(from), kind);
				String dn = canonical(text(element(element(members.substring(from), kind, 0), "dn", 0)));
				boolean group = kind.equals("group");
				if (!attr(tag, "id").isEmpty())
					byId.put(attr(tag, "id"), new String[] {dn, group ? "G" : "P"});
				else if ("add".equals(attr(tag, "action")))
					p.members.put(dn, group);
				else if ("remove".equals(attr(tag, "action")))
				{
					if (p.members.remove(dn) == null)
						result = 6;
					for (Db room : rooms(name))
						room.acl.remove(dn);
				}
				else
					result = 4;
			}
		String rooms = element(place, "rooms", 0);
		for (int from = rooms == null ? -1 : start(rooms, "room", 0); from >= 0; from = start(rooms, "room", from + 1))
		{
			String room = element(rooms.substring(from), "room", 0);
			Db db = data.db("QuickPlace/" + name.trim() + "/" + text(element(room, "name", 0)));
			if (db == null || !rooms(name).contains(db))
				return 1;
			int level = room.contains("<managers>") ? DominoData.MANAGER : room.contains("<authors>") ? DominoData.AUTHOR
				: DominoData.READER;
			for (int m = start(room, "member", 0); m >= 0; m = start(room, "member", m + 1))
			{
				String[] who = byId.get(attr(openTag(element(room.substring(m), "member", 0), "link"), "idref"));
				String memberAction = attr(openTag(room.substring(m), "member"), "action");
				if (who == null)
					return 4;
				if (memberAction.equals("add"))
				{
					db.acl.put(who[0], new int[] {level, who[1].equals("G") ? 3 : 1});
					p.members.put(who[0], who[1].equals("G"));
				}
				else if (memberAction.equals("remove"))
				{
					if (db.aclEntry(who[0]) == null)
						return 6;
					for (String k : new ArrayList<>(db.acl.keySet()))
						if (k.equalsIgnoreCase(who[0]))
							db.acl.remove(k);
				}
				else
					return 4;
			}
		}
		return result;
	}

	private String[] memberAccess(String name, String roomFile, Person asker)
	{
		if (place(name) == null)
			return code(1);
		Db room = data.db("QuickPlace/" + name.trim() + "/" + (roomFile == null || roomFile.isEmpty() ? "main.nsf" : roomFile));
		if (room == null || !rooms(name).contains(room))
			return code(1);
		if (room.access(asker) < DominoData.READER)
			return code(2);
		StringBuilder sb = new StringBuilder("<members>");
		for (Map.Entry<String, int[]> e : room.acl.entrySet())
		{
			int level = e.getValue()[0];
			if (e.getKey().equals("-Default-") || e.getKey().equalsIgnoreCase("Anonymous") || level < DominoData.READER)
				continue;
			sb.append("<member><name>").append(e.getValue()[1] == 3 ? 'G' : 'P')
				.append(level >= DominoData.MANAGER ? 'M' : level >= DominoData.AUTHOR ? 'A' : 'R')
				.append(DominoServer.esc(e.getKey())).append("</name></member>");
		}
		return new String[] {"0", "done", sb.append("</members>").toString()};
	}

	private String[] groups(Map<String, String> params, Person asker)
	{
		Db main = main(params.get("qpdir"));
		Place p = place(params.get("qpdir"));
		if (p == null)
			return code(1);
		if (!isManager(main, asker))
			return code(2);
		if (p.locked)
			return code(5);
		String[][] groups = {{"placemember", "2"}, {"placedesigner", "3"}, {"placemanager", "6"}};
		for (String[] g : groups)
		{
			String name = params.get(g[0]);
			if (name != null && !name.trim().isEmpty())
			{
				main.acl.put(name.trim(), new int[] {Integer.parseInt(g[1]), 3});
				p.members.put(name.trim(), true);
			}
		}
		return code(0);
	}

	private void createForm(HttpExchange ex, String presetFields, Person asker) throws IOException
	{
		Map<String, String> f = new LinkedHashMap<>();
		if (presetFields != null)
			for (String field : presetFields.split(","))
			{
				int semi = field.indexOf(';');
				if (semi > 0)
					f.put(field.substring(0, semi), decode(field.substring(semi + 1)));
			}
		if (asker == null)
			asker = data.login(f.get("h_UserName"), f.get("h_SetPassword"));
		if (asker == null)
		{
			DominoServer.unauthorized(ex);
			return;
		}
		List<String> managers = new ArrayList<>();
		managers.add(asker.notesName);
		int rc = create(f.get("h_PlaceDir"), f.get("h_Name"), f.get("h_PlaceTypeName"), managers, asker);
		if (rc != 0)
		{
			DominoServer.send(ex, 400, "text/html; charset=UTF-8", "<html><body>\n<h1>Error 400</h1>" + code(rc)[1] + "\n</body></html>\n");
			return;
		}
		String back = f.getOrDefault("h_SetReturnUrl", "");
		DominoServer.send(ex, 200, "text/html; charset=UTF-8", "<html><body>\n<a href=\"" + DominoServer.esc(back) + "\">"
			+ DominoServer.esc(main(f.get("h_PlaceDir")).title) + "</a>\n</body></html>\n");
	}

	private String memberPlaces(HttpExchange ex, String service)
	{
		List<String> dns = new ArrayList<>();
		for (String dn : all(element(service, "members", 0), "dn"))
			dns.add(text(dn).equalsIgnoreCase("Anonymous") ? "Anonymous" : canonical(text(dn)));
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "127.0.0.1" : host.replaceAll(":\\d*$", "");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<service><servers><server><hostname>")
			.append(DominoServer.esc(host)).append("</hostname><port>").append(ex.getLocalAddress().getPort())
			.append("</port><protocol>http</protocol><url_prefix></url_prefix><places>\n");
		for (String n : names())
		{
			Db main = main(n);
			int level = -1;
			for (String dn : dns)
			{
				int[] e = main.aclEntry(dn);
				if (e != null && e[0] > level)
					level = e[0];
			}
			if (level < DominoData.READER)
				continue;
			Place p = place(n);
			sb.append("<place><name>").append(DominoServer.esc(n)).append("</name><title>").append(DominoServer.esc(main.title))
				.append("</title><access>").append(level >= DominoData.MANAGER ? "M" : level >= DominoData.AUTHOR ? "A" : "R")
				.append("</access>");
			if (p.locked)
				sb.append("<lock_message>").append(DominoServer.esc(p.lockMessage == null ? "locked" : p.lockMessage)).append("</lock_message>");
			if (!p.meta.isEmpty())
			{
				sb.append("<meta_data>");
				for (Map.Entry<String, String> m : p.meta.entrySet())
					sb.append('<').append(m.getKey()).append('>').append(DominoServer.esc(m.getValue())).append("</").append(m.getKey()).append('>');
				sb.append("</meta_data>");
			}
			sb.append("</place>\n");
		}
		return sb.append("</places></server></servers></service>\n").toString();
	}

	/** Pages of the rooms the asker may read whose texts hold the query; score = occurrences. */
	private String search(String service, Person asker)
	{
		String query = element(service, "query", 0);
		String head = openTag(service, "query");
		String q = query == null ? "" : query.replace("]]><![CDATA[", "");
		if (q.startsWith("<![CDATA[") && q.endsWith("]]>"))
			q = q.substring(9, q.length() - 3);
		else
			q = text(q);
		String needle = q.trim().toLowerCase(Locale.ROOT);
		List<Object[]> hits = new ArrayList<>(); // {score, title, place, room, doc}
		for (String n : names())
			for (Db room : rooms(n))
			{
				if (room.access(asker) < DominoData.READER || needle.isEmpty())
					continue;
				for (Doc d : room.docs)
				{
					int score = 0;
					for (DominoData.Item i : d.items.values())
						if (i.name.equalsIgnoreCase("h_Name") || !i.name.startsWith("h_"))
							for (int at = i.text().toLowerCase(Locale.ROOT).indexOf(needle); at >= 0;
								at = i.text().toLowerCase(Locale.ROOT).indexOf(needle, at + 1))
								score++;
					if (score > 0)
						hits.add(new Object[] {score, d.text("h_Name"), n, room, d});
				}
			}
		if ("title".equals(attr(head, "order")))
			hits.sort(Comparator.comparing((Object[] h) -> ((String)h[1]).toLowerCase(Locale.ROOT)));
		else
			hits.sort(Comparator.comparing((Object[] h) -> -(Integer)h[0]));
		int start = number(attr(head, "start"), 0), count = number(attr(head, "count"), 0);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<service><search_results>\n");
		for (int i = Math.max(start, 0); i < hits.size() && (count <= 0 || i < start + count); i++)
		{
			Object[] h = hits.get(i);
			Db room = (Db)h[3];
			Doc d = (Doc)h[4];
			String file = room.path.substring(room.path.replace('\\', '/').lastIndexOf('/') + 1);
			sb.append("<search_result><title>").append(DominoServer.esc((String)h[1])).append("</title><score>").append(h[0])
				.append("</score><url>/QuickPlace/").append(DominoServer.esc((String)h[2])).append('/').append(DominoServer.esc(file))
				.append("/h_Toc/").append(d.unid).append("?OpenDocument</url><place><name>").append(DominoServer.esc((String)h[2]))
				.append("</name></place><room>").append(DominoServer.esc(file)).append("</room>");
			if (!d.text("h_Authors").isEmpty())
				sb.append("<author><name>").append(DominoServer.esc(d.text("h_Authors"))).append("</name></author>");
			sb.append("</search_result>\n");
		}
		return sb.append("</search_results></service>\n").toString();
	}

	// ---------------------------------------------------------------- string search in XML text

	private static int number(String s, int dflt)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	/** Where the first start tag of this name begins (not a longer name), or -1. */
	private static int start(String xml, String name, int from)
	{
		for (int at = xml.indexOf("<" + name, from); at >= 0; at = xml.indexOf("<" + name, at + 1))
		{
			char c = at + name.length() + 1 < xml.length() ? xml.charAt(at + name.length() + 1) : '>';
			if (c == '>' || c == '/' || Character.isWhitespace(c))
				return at;
		}
		return -1;
	}

	/** The first start tag of this name, "<name ...>", or null. */
	static String openTag(String xml, String name)
	{
		int at = xml == null ? -1 : start(xml, name, 0);
		return at < 0 ? null : xml.substring(at, xml.indexOf('>', at) + 1);
	}

	/** The content of the first element of this name (nested ones of the same name counted), or null. */
	static String element(String xml, String name, int from)
	{
		int at = xml == null ? -1 : start(xml, name, from);
		if (at < 0)
			return null;
		int gt = xml.indexOf('>', at);
		if (xml.charAt(gt - 1) == '/')
			return "";
		int depth = 1;
		for (int pos = gt + 1;;)
		{
			int open = start(xml, name, pos), close = xml.indexOf("</" + name + ">", pos);
			if (close < 0)
				return null;
			if (open >= 0 && open < close)
			{
				depth++;
				pos = open + 1;
			}
			else if (--depth == 0)
				return xml.substring(gt + 1, close);
			else
				pos = close + 1;
		}
	}

	/** The contents of every element of this name. */
	static List<String> all(String xml, String name)
	{
		List<String> ret = new ArrayList<>();
		for (int at = xml == null ? -1 : start(xml, name, 0); at >= 0; at = start(xml, name, at + 1))
			ret.add(element(xml, name, at));
		return ret;
	}

	/** An attribute of a start tag ("" when missing). */
	static String attr(String tag, String name)
	{
		if (tag == null)
			return "";
		int at = tag.indexOf(" " + name + "=\"");
		if (at < 0)
			return "";
		int from = at + name.length() + 3;
		return unescape(tag.substring(from, tag.indexOf('"', from)));
	}

	/** Element text: the escapes undone; null stays null. */
	static String text(String xml)
	{
		return xml == null ? null : unescape(xml.trim());
	}

	static String unescape(String s)
	{
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
