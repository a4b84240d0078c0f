/*
 * Builds an HttpServletRequest as a dynamic proxy answering the server name, headers, cookies and
 * attributes, so code reading a request can be tested without a servlet container.
 */
package com.pelrara.cs;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * A request with the given host, headers and cookies, for tests that need no container.
 */
class FakeRequest
{
	static HttpServletRequest create(String serverName, Map<String, String> headers, Cookie... cookies)
	{
		Map<String, Object> attributes = new HashMap<String, Object>();
		// Attributes live in this map, one per request, so values set through setAttribute are
		// returned by getAttribute later.
		return (HttpServletRequest)Proxy.newProxyInstance(FakeRequest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
			(proxy, method, args) -> {
				switch (method.getName())
				{
					case "getServerName": return serverName;
					case "getHeader": return headers.get(args[0]);
					// With no cookies given, null is returned rather than an empty array, as
					// HttpServletRequest.getCookies does when a request has none.
					case "getCookies": return cookies.length == 0 ? null : cookies;
					case "getAttribute": return attributes.get(args[0]);
					case "setAttribute": attributes.put((String)args[0], args[1]); return null;
					// Every other method returns null.
					default: return null;
				}
			});
	}
}
