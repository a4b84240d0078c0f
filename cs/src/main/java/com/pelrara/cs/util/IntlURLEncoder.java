package com.pelrara.cs.util;

/**
 * Encodes a string for use in a URL.  Letters, digits and the characters
 * - : / _ . * are kept as they are, a space becomes "+", and every other
 * character is written as the %XX escapes of its UTF-8 bytes.
 */
public class IntlURLEncoder 
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-B88, (C) Copyright Example Corp. 2001, 2002 - All Rights reserved.";

	/**
	 * Each char is encoded on its own, giving one to three %XX escapes, and a surrogate pair as its
	 * code point, giving four. Example: 'é' (0xE9) gives
	 * 0xC0 + (0xE9 >> 6) = 0xC3 and 0x80 + (0xE9 & 0x3F) = 0xA9, so "%C3%A9". A null s throws
	 * NullPointerException.
	 */
	public static String encode(String s) 
	{
		String utf8Str = "";
		char c;
		for (int i = 0; i < s.length(); i++) 
		{
			c = s.charAt(i);
			if (c <= 0x7f) 
			{
				// <= 0x7f has at most 7 bits (0-127)
				// The characters listed below are not escaped
				if (c == ' ') 
				{
					utf8Str += "+";
				}
				else if ((c >= 48 && c <= 57) || //0-9
					 (c >= 65 && c <= 90) || //A-Z
					 (c >= 97 && c <= 122) || //a-z
					 (c == '-') ||
					 (c == ':') ||
					 (c == '/') ||
					 (c == '_') ||
					 (c == '.') ||
					 (c == '*')) 
				{
					utf8Str += c;
				}
				else 
				{
					utf8Str += hexString(c);
				}
			} 
		else if (c <= 0x7ff) 
		{
			// <= 0x7ff has at most 11 bits (KKKKK LLLLLL)
			utf8Str += hexString(0xc0 + (c >> 6));  // Write first 5 bits
			utf8Str += hexString(0x80 + (c & 0x3f)); // Write last 6 bits
		} 
		else if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1)))
		{
			// a character above U+FFFF has 21 bits (KKK LLLLLL MMMMMM NNNNNN)
			int cp = Character.toCodePoint(c, s.charAt(++i));
			utf8Str += hexString(0xf0 + (cp >> 18)) + hexString(0x80 + ((cp >> 12) & 0x3f)) + hexString(0x80 + ((cp >> 6) & 0x3f)) + hexString(0x80 + (cp & 0x3f));
		}
		else if (c <= 0xffff) 
		{
			// <= 0xffff has 16 bits (KKKK LLLLLL MMMMMM)
			utf8Str += hexString(0xe0 + (c >> 12)); //Write first 4 bits
			utf8Str += hexString(0x80 + ((c >> 6) & 0x3f)); // Write middle 6 bits
			utf8Str += hexString(0x80 + (c & 0x3f)); // Write last 6 bits
		}
		}
		return utf8Str;
	}

	private static String hexString(int i) 
	{
		String str = "";
		str += "%";
		String tempStr = Integer.toHexString(i).toUpperCase();
		// Integer.toHexString drops leading zeros, so 10 becomes "A" and is written "%0A".
		if (tempStr.length() < 2) 
		{
			tempStr = "0" + tempStr;
		}
		str += tempStr;
		return str;
	}
}
