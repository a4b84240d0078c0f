package com.pelrara.cs.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Logic to deal with HttpRequest URL parameters as well as posted data.
 */
public class URLDecoder 
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-B88, (C) Copyright Example Corp. 2001, 2002 - All Rights reserved.";

	/**
	 * Shared empty table used when there are no parameters
	 */
	static Hashtable emptyHashtable = new Hashtable();
	/**
	 * Table of the key-value pairs in a query string
	 */
	private Hashtable parameterTable;

	/**
	 * Fill the parameter table with the qurystring (things after the question mark
	 * in a GET)
	 */
	public URLDecoder(String queryString)
	{
		parameterTable = parseQueryString(queryString);
	}

	/**
	 * Fill the parameter table with the queryString - 
	 *	 1) if it is a Get, use request.getQueryString.
	 *	 2) If it is a POST, do a read on the request inputstream using request.getInputstream.
	 */
	public URLDecoder(HttpServletRequest req) 
	{
		String method = req.getMethod();
		// The method is matched ignoring case. Any method other than GET or POST gets the shared
		// empty table.
		if (method.equalsIgnoreCase("Get")) 
		{
			parameterTable = parseQueryString(req.getQueryString());
		} 
		else if (method.equalsIgnoreCase("Post")) 
		{
			try 
			{
				ServletInputStream in = req.getInputStream();
				parameterTable = parsePostData(in);
				if (parameterTable == null)
					parameterTable = emptyHashtable;
			} 
			catch (IOException e) 
			{
				// A stream that fails to open leaves the request with no parameters.
				System.out.println("URLDecoder.caught during open " + e);
				e.printStackTrace();
				parameterTable = emptyHashtable;
			}
		} 
		else
		{
			parameterTable = emptyHashtable;
		}
	}

	/**
	 * Decodes a URL-escaped string: "+" becomes a space and %XX escapes are
	 * decoded as UTF-8 byte sequences.
	 */
	public static String decode(String s) 
	{
		StringBuffer sb = new StringBuffer();
		return parseName(s, sb);
	}

	/** 
	 * Returns the first value of the named parameter, or null if there is none.
	 */
	public String getParameter(String name) 
	{
		if (parameterTable == null) return null;
		String [] parameterArray = (String []) parameterTable.get(name);
		if (parameterArray == null) return null;
		// Every stored array holds at least one value, so index 0 exists.
		return parameterArray[0];
	}

	public void setParameter(String name, String value) 
	{
		// never write into the shared empty table
		if (parameterTable == null || parameterTable == emptyHashtable) parameterTable = new Hashtable();
		// This replaces all earlier values for the name with this single one.
		String [] val = {value};
		parameterTable.put(name, val);
	}

	/**
	 * Only the first value of each name is written, as stored and without encoding, in Hashtable
	 * order. An empty table gives "".
	 */
	public String composeQueryString() 
	{
		String retval = null;
		if (parameterTable == null)
			return retval;
		Enumeration keys = parameterTable.keys();
		boolean firstOne = true;
		retval = "";
		while (keys.hasMoreElements()) 
		{
			String param = (String) keys.nextElement();
			String val = getParameter(param);
			if (firstOne) 
			{
				retval = param + "=" +val;
				firstOne = false;
			} 
			else 
			{
				retval += "&" + param + "=" + val;
			}
		}
		return retval;
	}

	/**
	 * Get a set of enumerated values for the parameter table.  Each of these 
	 * items is the "key" in the key-value pairs.
	 */
	public Enumeration getParameterNames() 
	{
		if (parameterTable == null)
			return null;
		return parameterTable.keys();
	}

	public String[] getParameterValues(String name) 
	{
		if (parameterTable == null) return null;
		return (String []) parameterTable.get(name);
	}

	/**
	 * Given a query string, put the attribute-value pairs in a hashtable for
	 * future use. The hashtable entries are of the form:
	 *	key: name; value: array of values
	 * Repeated names collect all their values.  Parsing stops at the first
	 * pair without an "=".
	 */
	private Hashtable parseQueryString(String s) 
	{
		String [] valArray = null;
		if (s == null)
			return emptyHashtable;
		Hashtable ht = new Hashtable();
		// One buffer serves every parseName call. Each result is copied out with toString before
		// the next call clears it.
		StringBuffer sb = new StringBuffer();
		// StringTokenizer skips empty tokens, so "a=1&&b=2" yields two pairs.
		StringTokenizer st = new StringTokenizer(s, "&");
		while (st.hasMoreTokens()) 
		{
			String pair = st.nextToken();
			int pos = pair.indexOf('=');
			if (pos == -1) 
			{
				return ht;
			}
			String key = parseName(pair.substring(0, pos), sb);
			int len = pair.length();
			if (pos + 1 > len) 
			{
				System.out.println("URLDecoder.parseQueryString: invalid value for key - " + key + "...Skipping this key.");
				continue;
			}
			String val = parseName(pair.substring(pos + 1, len), sb);
			// A repeated name gets a new array one longer, keeping query order. For example,
			// "a=1&a=2" gives a -> {"1", "2"}.
			if (ht.containsKey(key)) 
			{
				//multiple value
				String [] oldVals = (String []) ht.get(key);
				valArray = new String[oldVals.length + 1];
				for (int i = 0; i < oldVals.length; i++) 
				{
					valArray[i] = oldVals[i];
				}
				valArray[oldVals.length] = val;
			} 
			else 
			{
				valArray = new String[1];
				valArray[0] = val;
			}
			ht.put(key, valArray);
		}
		return ht;
	}

	/**
	 * Fill a Hashtable with the attribute-value pairs from this post: 
	 * ie. name=value&name2=value2, read from the request body.
	 */
	private Hashtable parsePostData(ServletInputStream in) 
	{

		byte [] postedBytes = null;
		try 
		{
			// The whole body is read into memory in chunks of this size.
			byte [] temp = new byte[200288];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BufferedOutputStream buf = new BufferedOutputStream(out);
			BufferedInputStream inbuf = new BufferedInputStream(in);
			int inputLen = 0;
			while (-1 != (inputLen = inbuf.read(temp))) 
			{
				buf.write(temp, 0, inputLen);
			}
			buf.flush();
			inbuf.close();
			postedBytes = out.toByteArray();
		} 
		catch (IOException e) 
		{
			System.out.println("Urldecoder.parsePostData caught " + e);
			e.printStackTrace();
			return emptyHashtable;
		}
		// This constructor turns each byte into a char with a zero high byte, one for one. Raw
		// bytes are kept as chars 0-255, and the %XX escapes are decoded later by parseName.
		String postedBody = new String(postedBytes, 0, 0, postedBytes.length);
		return parseQueryString(postedBody);
	}

	/**
	 * Parse an encoded attribute-value string.
	 * Replace plus signs with spaces and %[hex digit][hex digit] escapes with the
	 * characters they encode as UTF-8 (one to four bytes).  A malformed
	 * escape ends the parse and returns what was decoded so far.
	 */
	static String parseName(String s, StringBuffer sb) 
	{
		// The buffer is shared between calls, so it must be cleared before it is reused.
		sb.setLength(0);
		char[] chars = s.toCharArray();
		int max = s.length();
		for (int i = 0; i < max; i++) 
		{
			char c = chars[i];
			switch (c) 
			{
				case '+':
					sb.append(' ');
					break;
				case '%':
					int c1;
					try 
					{
						// Fewer than two chars after '%' throw IndexOutOfBoundsException, and
						// non-hex digits throw NumberFormatException. Either one ends the parse.
						c1 = Integer.parseInt(new String(chars, (i + 1), 2), 16);
					}
					catch (NumberFormatException | IndexOutOfBoundsException e) 
					{
						return sb.toString();
					}
					i += 2;
					// The high four bits of the first byte set the sequence length: 0-7 is one
					// byte, 12-13 two, 14 three, 15 four. Any other value consumes the escape and
					// appends nothing.
					switch (c1 >> 4) 
					{
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
							// 0xxxxxxx
							sb.append((char) c1);
							break;
						case 12:
						case 13:
							// 110xxxxx 10xxxxxx
							i++;
							int c2;
							try 
							{
								c2 = Integer.parseInt(new String(chars, (i + 1), 2), 16);
							} 
							catch (NumberFormatException | IndexOutOfBoundsException e) 
							{
								return sb.toString();
							}
							i += 2;
							// Example: %C3%A9 gives (0x03 << 6) | 0x29 = 0xE9.
							sb.append((char) (((c1 & 0x1f) << 6) | (c2 & 0x3f)));
							break;
						case 14:
							// 1110xxxx 10xxxxxx 10xxxxxx
							i++;
							try 
							{
								c2 = Integer.parseInt(new String(chars, (i + 1), 2), 16);
								// Skipping three steps past the two hex digits and the next '%' at
								// once, so the third escape's digits sit at i + 1 and i + 2.
								i += 3;
							} 
							catch (NumberFormatException | IndexOutOfBoundsException e) 
							{
								return sb.toString();
							}
							int c3;
							try 
							{
								c3 = Integer.parseInt(new String(chars, (i + 1), 2), 16);
							}
							catch (NumberFormatException | IndexOutOfBoundsException e) 
							{
								return sb.toString();
							}
							i += 2;
							// Example: %E2%82%AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
							sb.append((char) (((c1 & 0x0f) << 12) | ((c2 & 0x3f) << 6) | ((c3 & 0x3f) << 0)));
							break;
						case 15:
							// 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
							try 
							{
								int cp = c1 & 0x07;
								for (int k = 0; k < 3; k++, i += 3)
									cp = (cp << 6) | (Integer.parseInt(new String(chars, (i + 2), 2), 16) & 0x3f);
								sb.appendCodePoint(cp);
							}
							catch (IllegalArgumentException | IndexOutOfBoundsException e) 
							{
								return sb.toString();
							}
							break;
					}
					break;
				default:
					sb.append(c);
					break;
			}
		}
		return sb.toString();
	}
}
