// Stand-in for the HTTP directory loader at /servlet/ldaploader (what Util.getLDAPQueryClientSide posts to), answering from the stand-in directory (DirectoryServer).
package com.pelrara.stubs.directory;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * POST /servlet/ldaploader with the form names=&lt;n1,n2,...&gt;&amp;attributes=&lt;a1,a2,...&gt;
 * (cache, ttl and querytype are accepted and not used). Each person whose cn or uid is one of the
 * names gives one line: the values of the attributes in the order asked, separated by ",", the
 * values of a multi-valued attribute joined by ":", an empty field for a missing one. With no
 * person found the answer is the line "No matches were found.".
 */
public class LdapLoader
{
	/**
	 * Starts the loader on 127.0.0.1 and the port (0 takes a free one; getAddress().getPort()
	 * tells which).
	 */
	public static HttpServer start(int port, InMemoryDirectoryServer directory) throws Exception
	{
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/servlet/ldaploader", exchange -> {
			try
			{
				answer(exchange, directory);
			}
			catch (Exception e)
			{
				exchange.sendResponseHeaders(500, -1);
			}
			finally
			{
				exchange.close();
			}
		});
		http.start();
		return http;
	}

	private static void answer(HttpExchange exchange, InMemoryDirectoryServer directory) throws Exception
	{
		if (!exchange.getRequestMethod().equals("POST"))
		{
			exchange.sendResponseHeaders(405, -1);
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String names = form.get("names");
		String attributes = form.get("attributes");
		if (names == null || attributes == null)
		{
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		String[] attrs = attributes.split(",");
		StringBuilder reply = new StringBuilder();
		for (String name : names.split(","))
		{
			Filter filter = Filter.createANDFilter(Filter.createEqualityFilter("objectClass", "person"),
				Filter.createORFilter(Filter.createEqualityFilter("cn", name.trim()), Filter.createEqualityFilter("uid", name.trim())));
			for (SearchResultEntry entry : directory.search("", SearchScope.SUB, filter, attrs).getSearchEntries())
			{
				for (int i = 0; i < attrs.length; i++)
				{
					if (i > 0)
						reply.append(',');
					String[] values = entry.getAttributeValues(attrs[i]);
					if (values != null)
						reply.append(String.join(":", values));
				}
				reply.append("\r\n");
			}
		}
		if (reply.length() == 0)
			reply.append("No matches were found.\r\n");
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
