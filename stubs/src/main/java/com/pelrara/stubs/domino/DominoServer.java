// Stand-in for the HTTP task of a Domino server: answers Domino URL commands from the data of
// DominoData (the same data the Notes API stand-in uses), on 127.0.0.1.
//   /<db>.nsf/<view>?ReadDesign                 view design (XML; a database with a release in
//                                               the data set announces "Release <release> - ..."
//                                               on line 2, e.g. 5.0.2 for the Notes API calendars)
//   /<db>.nsf/<view>?ReadViewEntries[&Start=<position>][&Count=<n>][&ExpandView][&preformat]
//                                               entries from Start (inclusive), Count of them
//                                               (default 30); without ExpandView only top-level
//   /<db>.nsf/<view>?ReadViewEntries&Grid=<1-4>&Date=<yyyy-MM-dd>...
//                                               calendar entries of 2 days (1), the week from
//                                               Monday (2), two weeks (3) or the month's weeks (4)
//   /<db>.nsf/$defaultoutline?readentries       the public views as an outline
//   /<db>.nsf/<view>/<unid>?OpenDocument|EditDocument   an HTML page of the document
// The view is named by name, alias or UNID; '+' in the path is a space. Without ?preformat,
// numbers come as <number> and dates as <datetime> (yyyyMMddTHHmmss,00).
// Log-in: "Authorization: Basic" (a wrong name or password: 401) or the cookie LtpaToken (an
// unknown token counts as no log-in); access by the database's ACL (DominoData). No access: 401
// with a Domino "Error 401" page. Unknown database, view or document: 404.
// /servlet/QPServlet and /QuickPlace/QuickPlace/CreateHaiku.nsf/... go to the QuickPlace stand-in
// (QuickPlaces) with the same log-in.
package com.pelrara.stubs.domino;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.pelrara.stubs.domino.DominoData.Column;
import com.pelrara.stubs.domino.DominoData.Db;
import com.pelrara.stubs.domino.DominoData.Doc;
import com.pelrara.stubs.domino.DominoData.Entry;
import com.pelrara.stubs.domino.DominoData.Person;
import com.pelrara.stubs.domino.DominoData.View;
import com.pelrara.stubs.domino.DominoData.When;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves Domino URL commands over the JDK HttpServer. handle wraps answer, which does the
 * following in order: it splits the query into a command (the first part, lower-cased) and
 * lower-cased parameters, and passes QuickPlace paths on. Otherwise it finds the database and
 * works out the caller from Basic credentials or an LtpaToken cookie. It then checks the ACL level
 * and routes to the outline, document, design or view-entries builders, each of which returns a
 * whole body for send to write.
 */
public final class DominoServer
{
	private final HttpServer server;

	private DominoServer(HttpServer server)
	{
		this.server = server;
	}

	/**
	 * Starts the stand-in on 127.0.0.1 at this port (0: a free port); getPort() gives the port.
	 */
	public static DominoServer start(int port) throws IOException
	{
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", DominoServer::handle);
		s.start();
		return new DominoServer(s);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** Who asks: a person, null for nobody; throws when the Basic credentials are wrong. */
	private static Person caller(HttpExchange ex) throws SecurityException
	{
		DominoData data = DominoData.get();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6))
		{
			String pair;
			try
			{
				pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			}
			catch (IllegalArgumentException e)
			{
				throw new SecurityException("bad header");
			}
			int colon = pair.indexOf(':');
			Person p = colon < 0 ? null : data.login(pair.substring(0, colon), pair.substring(colon + 1));
			if (p == null)
				throw new SecurityException("wrong name or password");
			return p;
		}
		for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
			for (String c : cookies.split(";"))
			{
				String t = c.trim();
				if (t.startsWith("LtpaToken="))
				{
					Person p = data.byToken(t.substring("LtpaToken=".length()));
					if (p != null)
						return p;
				}
			}
		return null;
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		try
		{
			answer(ex);
		}
		catch (RuntimeException e)
		{
			send(ex, 500, "text/html", "<html><body><h1>Error 500</h1>" + esc(e.toString()) + "</body></html>");
		}
		finally
		{
			ex.close();
		}
	}

	private static void answer(HttpExchange ex) throws IOException
	{
		String rawPath = ex.getRequestURI().getRawPath();
		String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		String command = "";
		Map<String, String> params = new LinkedHashMap<>();
		if (query != null)
		{
			String[] parts = query.split("&");
			command = parts[0].toLowerCase(Locale.ROOT);
			for (int i = 1; i < parts.length; i++)
			{
				int eq = parts[i].indexOf('=');
				String k = (eq < 0 ? parts[i] : parts[i].substring(0, eq)).toLowerCase(Locale.ROOT);
				params.put(k, eq < 0 ? "" : URLDecoder.decode(parts[i].substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		if (QuickPlaces.serves(path))
		{
			Person asker;
			try
			{
				asker = caller(ex);
			}
			catch (SecurityException e)
			{
				unauthorized(ex);
				return;
			}
			QuickPlaces.get().answer(ex, path, query, asker);
			return;
		}
		int nsf = path.toLowerCase(Locale.ROOT).indexOf(".nsf");
		Db db = nsf < 0 ? null : DominoData.get().db(path.substring(1, nsf + 4));
		if (db == null)
		{
			notFound(ex, "File does not exist");
			return;
		}
		Person person;
		try
		{
			person = caller(ex);
		}
		catch (SecurityException e)
		{
			unauthorized(ex);
			return;
		}
		int level = db.access(person);
		if (level < DominoData.READER)
		{
			unauthorized(ex);
			return;
		}
		String rest = path.substring(nsf + 4);
		while (rest.startsWith("/"))
			rest = rest.substring(1);
		if (rest.equalsIgnoreCase("$defaultoutline") && command.equals("readentries"))
		{
			send(ex, 200, "text/xml; charset=UTF-8", outline(db));
			return;
		}
		if (command.equals("opendocument") || command.equals("editdocument"))
		{
			int slash = rest.lastIndexOf('/');
			View v = slash < 0 ? null : db.view(rest.substring(0, slash));
			Doc doc = v == null ? null : db.doc(rest.substring(slash + 1));
			if (doc == null)
			{
				notFound(ex, "Invalid universal id");
				return;
			}
			boolean edit = command.equals("editdocument");
			// Author rights to edit are checked only against the document's From item, whereas
			// Domino grants an author edit rights through the document's Authors items.
			if (edit && !(level >= DominoData.EDITOR || (level >= DominoData.AUTHOR && person != null
				&& person.notesName.equalsIgnoreCase(doc.text("From")))))
			{
				unauthorized(ex);
				return;
			}
			send(ex, 200, "text/html; charset=UTF-8", documentPage(db, doc, edit));
			return;
		}
		View v = db.view(rest);
		if (v == null)
		{
			notFound(ex, "Invalid view");
			return;
		}
		if (command.equals("readdesign"))
			send(ex, 200, "text/xml; charset=UTF-8", design(db, v));
		else if (command.equals("readviewentries"))
			send(ex, 200, "text/xml; charset=UTF-8", entries(db, v, params));
		else
			send(ex, 200, "text/html; charset=UTF-8", "<html><head><title>" + esc(v.name) + "</title></head><body>"
				+ esc(db.title) + " - " + esc(v.name) + "</body></html>");
	}

	private static String design(Db db, View v)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (db.release != null)
			sb.append("<!-- Lotus-Domino (Release ").append(db.release).append(" - stand-in) -->\n");
		List<Column> cols = v.designColumns();
		sb.append("<viewdesign name=\"").append(esc(v.name)).append("\" columns=\"").append(cols.size()).append("\">\n");
		for (int i = 0; i < cols.size(); i++)
		{
			Column c = cols.get(i);
			// response, sortdescending, resortascending and resortdescending are always written as
			// false here, while Domino takes these column attributes from the view design.
			sb.append("<column columnnumber=\"").append(i).append("\" width=\"").append(c.width)
				.append("\" title=\"").append(esc(c.title)).append("\" icon=\"").append(c.icon)
				.append("\" twistie=\"").append(c.categorized).append("\" response=\"false\" sortcategorize=\"")
				.append(c.categorized).append("\" sort=\"").append(c.sort)
				.append("\" sortdescending=\"false\" resortascending=\"false\" resortdescending=\"false\"/>\n");
		}
		return sb.append("</viewdesign>\n").toString();
	}

	private static String entries(Db db, View v, Map<String, String> params)
	{
		boolean preformat = params.containsKey("preformat");
		List<Entry> all = db.entries(v);
		int top = 0;
		for (Entry e : all)
			if (e.level == 0)
				top++;
		List<Entry> selected = new ArrayList<>();
		if (params.containsKey("grid"))
		{
			LocalDate[] range = period(params.get("grid"), params.get("date"));
			for (Entry e : all)
			{
				Object d = e.values.length == 0 ? null : e.values[0];
				if (d instanceof When && ((When)d).date != null && !((When)d).date.isBefore(range[0])
					&& ((When)d).date.isBefore(range[1]))
					selected.add(e);
			}
		}
		else
		{
			boolean expand = params.containsKey("expandview");
			int count = 30;
			try
			{
				if (params.containsKey("count"))
					count = Integer.parseInt(params.get("count").trim());
			}
			catch (NumberFormatException e)
			{
				// default
			}
			String start = params.getOrDefault("start", "1");
			boolean started = false;
			for (Entry e : all)
			{
				if (!expand && e.level > 0)
					continue;
				if (!started && compare(e.position, start) >= 0)
					started = true;
				if (started && (count < 0 || selected.size() < count))
					selected.add(e);
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<viewentries toplevelentries=\"").append(top).append("\">\n");
		for (Entry e : selected)
		{
			sb.append("<viewentry position=\"").append(e.position).append('"');
			if (!e.isCategory())
				sb.append(" unid=\"").append(e.doc.unid).append('"');
			sb.append(" children=\"").append(e.children).append("\">\n");
			for (int i = 0; i < e.values.length; i++)
			{
				Object value = e.values[i];
				if (value == null || (e.isCategory() && i > 0))
					continue;
				sb.append("<entrydata columnnumber=\"").append(i).append("\" name=\"")
					.append(esc(v.columns.get(i).item == null ? "" : v.columns.get(i).item)).append('"');
				if (e.isCategory())
					sb.append(" category=\"true\"");
				sb.append(">").append(valueXml(value, preformat)).append("</entrydata>\n");
			}
			sb.append("</viewentry>\n");
		}
		return sb.append("</viewentries>\n").toString();
	}

	private static String valueXml(Object value, boolean preformat)
	{
		if (value instanceof List)
		{
			StringBuilder sb = new StringBuilder();
			for (Object o : (List<?>)value)
				sb.append(sb.length() > 0 ? ";" : "").append(DominoData.valueText(o));
			return "<text>" + esc(sb.toString()) + "</text>";
		}
		if (!preformat && value instanceof Double)
			return "<number>" + DominoData.valueText(value) + "</number>";
		if (!preformat && value instanceof When)
			return "<datetime>" + ((When)value).isoText() + "</datetime>";
		return "<text>" + esc(DominoData.valueText(value)) + "</text>";
	}

	/** Grid 1: 2 days from date; 2: its week from Monday; 3: two weeks; 4: the month's weeks. */
	static LocalDate[] period(String grid, String date)
	{
		LocalDate d;
		try
		{
			d = LocalDate.parse(date == null ? "" : date.trim());
		}
		catch (RuntimeException e)
		{
			d = LocalDate.now();
		}
		LocalDate monday = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		switch (grid == null ? "2" : grid.trim())
		{
			case "1":
				return new LocalDate[] {d, d.plusDays(2)};
			case "3":
				return new LocalDate[] {monday, monday.plusDays(14)};
			case "4":
				LocalDate first = d.withDayOfMonth(1);
				LocalDate from = first.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
				LocalDate to = d.with(TemporalAdjusters.lastDayOfMonth()).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).plusDays(1);
				return new LocalDate[] {from, to};
			default:
				return new LocalDate[] {monday, monday.plusDays(7)};
		}
	}

	/** Compares positions such as "2.10" and "2.9" level by level. */
	static int compare(String a, String b)
	{
		String[] x = a.split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			if (i >= x.length)
				return -1;
			if (i >= y.length)
				return 1;
			int c;
			try
			{
				c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
			}
			catch (NumberFormatException e)
			{
				c = x[i].compareTo(y[i]);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static String outline(Db db)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<outlinedata>\n");
		Map<String, List<View>> folders = new LinkedHashMap<>();
		List<Object> top = new ArrayList<>(); // View or folder name
		for (View v : db.views)
		{
			if (v.name.startsWith("(") || v.isPrivate)
				continue;
			int bs = v.name.indexOf('\\');
			if (bs < 0)
				top.add(v);
			else
			{
				String folder = v.name.substring(0, bs);
				if (!folders.containsKey(folder))
				{
					folders.put(folder, new ArrayList<>());
					top.add(folder);
				}
				folders.get(folder).add(v);
			}
		}
		int n = 0;
		for (Object o : top)
		{
			n++;
			if (o instanceof View)
				entry(sb, Integer.toString(n), "2", ((View)o).unid, ((View)o).name);
			else
			{
				entry(sb, Integer.toString(n), "0", "", (String)o);
				int m = 0;
				for (View v : folders.get(o))
					entry(sb, n + "." + (++m), "2", v.unid, v.name.substring(v.name.indexOf('\\') + 1));
			}
		}
		return sb.append("</outlinedata>\n").toString();
	}

	private static void entry(StringBuilder sb, String position, String type, String unid, String title)
	{
		sb.append("<outlineentry position=\"").append(position).append("\" type=\"").append(type)
			.append("\" unid=\"").append(unid == null ? "" : unid).append("\" title=\"").append(esc(title)).append("\"/>\n");
	}

	private static String documentPage(Db db, Doc doc, boolean edit)
	{
		// Domino renders a document through its form; here each item is only listed as name and
		// text, and the edit page is just one input per item.
		StringBuilder sb = new StringBuilder("<html><head><title>").append(esc(doc.text("Subject"))).append("</title></head><body>\n");
		if (edit)
			sb.append("<form method=\"post\" action=\"?SaveDocument\">\n");
		for (DominoData.Item i : doc.items.values())
		{
			if (edit)
				sb.append("<input name=\"").append(esc(i.name)).append("\" value=\"").append(esc(i.text())).append("\">\n");
			else
				sb.append("<p><b>").append(esc(i.name)).append("</b>: ").append(esc(i.text())).append("</p>\n");
		}
		if (edit)
			sb.append("</form>\n");
		return sb.append("</body></html>\n").toString();
	}

	static void unauthorized(HttpExchange ex) throws IOException
	{
		ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"/\"");
		send(ex, 401, "text/html", "<html>\n<head><title>Error</title></head>\n<body text=\"#000000\">\n<h1>Error 401</h1>HTTP Web Server: "
			+ "You are not authorized to access this resource (Lotus-Domino stand-in)\n</body>\n</html>\n");
	}

	private static void notFound(HttpExchange ex, String why) throws IOException
	{
		send(ex, 404, "text/html", "<html>\n<head><title>Error</title></head>\n<body text=\"#000000\">\n<h1>Error 404</h1>HTTP Web Server: "
			+ "Lotus Notes Exception - " + esc(why) + "\n</body>\n</html>\n");
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Server", "Lotus-Domino");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}

	static String esc(String s)
	{
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
