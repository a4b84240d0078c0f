/*
 * Checks CSCredentials against fixed inputs: its static name helpers, Basic authentication
 * parsing, LTPA and SSO cookie forwarding, cloning and JavaScript escaping.
 */
package com.pelrara.cs;

import static org.junit.Assert.*;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class CSCredentialsTest
{
	@Test
	public void namesConvertBetweenNotesAndLDAPForms()
	{
		assertEquals("cn=Jane Doe/ou=Sales/o=Acme", CSCredentials.LDAP2NotesName("cn=Jane Doe,ou=Sales,o=Acme"));
		assertEquals("CN=Jane Doe,OU=Sales,O=Acme", CSCredentials.Notes2LDAPName("CN=Jane Doe/OU=Sales/O=Acme"));
		// An abbreviated name without CN= is expected to stay unchanged, so isNotesName must
		// reject it; only the slash-separated canonical form is rewritten.
		assertEquals("Jane Doe/Acme", CSCredentials.Notes2LDAPName("Jane Doe/Acme"));
		assertEquals("jdoe", CSCredentials.LDAP2NotesName("jdoe"));
		assertTrue(CSCredentials.isNotesName("CN=Jane Doe/O=Acme"));
		assertFalse(CSCredentials.isNotesName("cn=Jane Doe,o=Acme"));
	}

	@Test
	public void commonNameKeepsTheRawFirstValue()
	{
		// The first unescaped ',' or '/' is the separator, and an '=' before it returns the text
		// between them, so "cn=Jane Doe,o=Acme" gives "Jane Doe"; with no '=' the text before a
		// '/' is returned; "/Acme" starts with a separator and gives null.
		assertEquals("Jane Doe", CSCredentials.getCommonName("cn=Jane Doe,o=Acme"));
		assertEquals("Jane Doe", CSCredentials.getCommonName("CN=Jane Doe/O=Acme"));
		assertEquals("Jane Doe", CSCredentials.getCommonName("Jane Doe/Acme"));
		assertEquals("jdoe", CSCredentials.getCommonName("cn=jdoe"));
		assertEquals("*", CSCredentials.getCommonName("*"));
		assertNull(CSCredentials.getCommonName("/Acme"));
		// getCN cuts the search base at the length of the common name: escapes must stay
		assertEquals("Doe\\, Jane", CSCredentials.getCommonName("cn=Doe\\, Jane,o=Acme"));
		StringBuffer base = new StringBuffer();
		assertEquals("cn=doe\\, jane", CSEnvLDAPSettings.getCN("cn=Doe\\, Jane,o=Acme", base));
		assertEquals("o=Acme", base.toString());
	}

	@Test
	public void basicAuthenticationFromTheRequest()
	{
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString("jdoe:secret".getBytes()));
		HttpServletRequest request = FakeRequest.create("web.example.com", headers);
		CSCredentials cred = new CSCredentials(request);
		// setAuth only stores the header, matching "Basic " in any case; the user name stays null
		// until getBasicAuth decodes "jdoe:secret" and splits it at the first colon.
		cred.setAuth(request);
		assertEquals(headers.get("Authorization"), cred.getAuthenticationHeader());
		assertNull(cred.getUserName());
		cred.getBasicAuth(request);
		assertEquals("jdoe", cred.getUserName());
		assertEquals("secret", cred.getPassword());
		assertEquals("web.example.com", cred.getRequestingHost());
		assertFalse(cred.toString().contains("secret"));
	}

	@Test
	public void ltpaCookieIsForwardedAndClearedOnAClone()
	{
		HttpServletRequest request = FakeRequest.create("web.example.com", new HashMap<String, String>(), new Cookie("LtpaToken", "tok123"));
		CSCredentials cred = new CSCredentials(request);
		assertTrue(cred.setLtpaToken(request));
		cred.setSSOToken("sso9");
		cred.setSSOTokenName("MySSO");
		// The LTPA cookie comes first, then the SSO name and value, joined by "; ".
		assertEquals("LtpaToken=tok123; MySSO=sso9", cred.getTokenProperty());
		assertFalse(cred.toString().contains("tok123"));

		// cloneThis copies field by field, so clearing the copy's tokens with a null request
		// leaves the original's fields as they were.
		CSCredentials copy = (CSCredentials)cred.cloneThis();
		copy.setLtpaToken(null);
		assertNull(copy.getTokenProperty());
		assertEquals("LtpaToken=tok123; MySSO=sso9", cred.getTokenProperty());
		// A request without an LtpaToken cookie makes setLtpaToken return false.
		assertFalse(new CSCredentials(FakeRequest.create("h", new HashMap<String, String>())).setLtpaToken(FakeRequest.create("h", new HashMap<String, String>())));
	}

	@Test
	public void escapeForJSEscapesQuotesAndBackslashes()
	{
		// Each backslash, double quote and single quote gets one backslash put before it.
		assertEquals("O\\'Neil \\\"x\\\" a\\\\b", CSCredentials.escapeForJS("O'Neil \"x\" a\\b"));
	}
}
