package com.pelrara.cs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URLDecoderTest
{
	/** Repeated names keep all values; parsing stops at a pair without "=". */
	@Test
	public void parsesQueryString()
	{
		URLDecoder d = new URLDecoder("a=1&b=x+y&a=%C3%A9%26&c&d=4");
		assertEquals("1", d.getParameter("a"));
		assertArrayEquals(new String[] {"1", "\u00e9&"}, d.getParameterValues("a"));
		assertEquals("x y", d.getParameter("b"));
		assertNull(d.getParameter("d"));
		assertEquals("a=1", new URLDecoder("a=1&a=2").composeQueryString());
	}

	/** A 4-byte sequence decodes to its supplementary character. */
	@Test
	public void decodesUtf8UpToFourBytes()
	{
		String s = "a b&\u00e9\u20ac\ud83d\ude00";
		assertEquals(s, URLDecoder.decode("a+b%26%C3%A9%E2%82%AC%F0%9F%98%80"));
	}
}
