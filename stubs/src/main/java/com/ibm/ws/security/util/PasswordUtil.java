// Stand-in for the application server's stored-password decoder (com.ibm.ws.security.util.PasswordUtil).
// Storage form here: "{xor}" + base64(UTF-8 bytes of the password, each XOR 0x5F ('_')).
package com.ibm.ws.security.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PasswordUtil
{
	private static final String PREFIX = "{xor}";

	/**
	 * The clear text of a stored password. A value without the "{xor}" prefix is taken as clear
	 * text and returned unchanged, as is null. A prefixed value that is not base64 throws
	 * IllegalArgumentException.
	 */
	public static String decode(String stored)
	{
		if (stored == null || !stored.startsWith(PREFIX))
			return stored;
		byte[] bytes = Base64.getDecoder().decode(stored.substring(PREFIX.length()));
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (bytes[i] ^ '_');
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
