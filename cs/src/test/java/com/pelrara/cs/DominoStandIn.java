package com.pelrara.cs;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.Cookie;

import org.junit.rules.ExternalResource;

import com.pelrara.stubs.domino.DominoData;
import com.pelrara.stubs.domino.DominoServer;

/**
 * The Domino stand-in for the tests: its HTTP server on a free port, and DominoService objects
 * made by CSFactory for "127.0.0.1:<port>" (so the Notes API stand-in gets the same host).
 */
class DominoStandIn
{
	static DominoServer server;
	static String host;

	static void start() throws Exception
	{
		DominoData.reset();
		server = DominoServer.start(0);
		host = "127.0.0.1:" + server.getPort();
	}

	static void stop()
	{
		if (server != null)
			server.stop();
		server = null;
		DominoData.reset();
	}

	/** Starts the stand-in before a test class and stops it after. */
	static ExternalResource rule()
	{
		return new ExternalResource()
		{
			protected void before() throws Throwable { start(); }
			protected void after() { stop(); }
		};
	}

	/** Settings of CS_SERVER_DOMINO_DIRECTORY_1, which DominoService uses. */
	static CSEnvDominoDirectorySettings settings()
	{
		Properties p = new Properties();
		p.setProperty("CS_SERVER_DOMINO_DIRECTORY.enabled", "true");
		p.setProperty("CS_SERVER_DOMINO_DIRECTORY_1.hostname", host);
		p.setProperty("CS_SERVER_DOMINO_DIRECTORY_1.protocol", "http");
		return new CSEnvDominoDirectorySettings(p, 1);
	}

	/** Credentials as a portal sets them for a Basic log-in: Notes name, login name, header. */
	static CSCredentials cred(String notesName, String login, String password)
	{
		CSCredentials cred = new CSCredentials(null, notesName, password);
		cred.setUserLoginName(login);
		cred.setAuthenticationHeader("Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8)));
		return cred;
	}

	/** Credentials carrying only an LTPA token (from the request's LtpaToken cookie). */
	static CSCredentials tokenCred(String token)
	{
		CSCredentials cred = new CSCredentials(null);
		cred.setLtpaToken(FakeRequest.create("portal.acme.example", new HashMap<String, String>(), new Cookie("LtpaToken", token)));
		return cred;
	}

	static DominoOnlyService service(CSCredentials cred)
	{
		return (DominoOnlyService)CSFactory.getService(cred, CSFactory.DOMINO_SERVICE, host, settings());
	}

	static DominoOnlyService jane()
	{
		return service(cred("CN=Jane Doe/O=Acme", "jdoe", "secret"));
	}

	static DominoOnlyService john()
	{
		return service(cred("CN=John Smith/O=Acme", "jsmith", "secret"));
	}

	static DominoOnlyService ann()
	{
		return service(cred("CN=Ann Lee/O=Acme", "alee", "secret"));
	}

	/** Settings of CS_SERVER_QUICKPLACE_1: this host name, and the port key when port > 0. */
	static CSEnvQPSettings qpSettings(String hostname, int port)
	{
		Properties p = new Properties();
		p.setProperty("CS_SERVER_QUICKPLACE.enabled", "true");
		p.setProperty("CS_SERVER_QUICKPLACE_1.hostname", hostname);
		p.setProperty("CS_SERVER_QUICKPLACE_1.protocol", "http");
		if (port > 0)
			p.setProperty("CS_SERVER_QUICKPLACE_1.port", Integer.toString(port));
		return new CSEnvQPSettings(p, 1);
	}

	/** A QPService as a portlet gets it, on the stand-in (or on hostname when given). */
	static QPService qp(CSCredentials cred, String hostname)
	{
		String h = hostname == null ? host : hostname;
		return (QPService)CSFactory.getService(cred, CSFactory.QUICKPLACE_SERVICE, h, qpSettings(h, 0));
	}

	static QPService qpJane()
	{
		return qp(cred("CN=Jane Doe/O=Acme", "jdoe", "secret"), null);
	}
}
