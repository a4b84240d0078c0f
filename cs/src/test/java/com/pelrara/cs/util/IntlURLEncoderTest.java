package com.pelrara.cs.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntlURLEncoderTest
{
	/** Kept, space, escaped ASCII, 2-, 3- and 4-byte UTF-8. */
	@Test
	public void encodesUtf8()
	{
		assertEquals("a-Z.9+/%26%C3%A9%E2%82%AC%F0%9F%98%80", IntlURLEncoder.encode("a-Z.9 /&\u00e9\u20ac\ud83d\ude00"));
	}
}
