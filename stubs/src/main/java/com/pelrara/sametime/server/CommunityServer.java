// Stands in for the instant-messaging community server: it keeps the users of
// community.txt and answers the server-application connections of the toolkit stand-in
// (ServerLink) over TCP, one line a request: login, name resolution, login tokens.
package com.pelrara.sametime.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

public class CommunityServer
{
	private final ServerSocket listener;
	private final List<String[]> users = new ArrayList<String[]>();
	private final List<Socket> clients = new ArrayList<Socket>();
	private final SecureRandom random = new SecureRandom();

	/** Fields of a line of community.txt. */
	static final int LOGIN = 0, DISPLAY = 1, ID = 2, DN = 3, EMAIL = 4;

	/**
	 * Starts the server on the loopback address and the port (0 takes a free one).
	 */
	public static CommunityServer start(int port) throws IOException
	{
		CommunityServer server = new CommunityServer(port);
		Thread accept = new Thread(server::accept, "community server on port " + server.getPort());
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	private CommunityServer(int port) throws IOException
	{
		try (InputStream in = CommunityServer.class.getResourceAsStream("community.txt"))
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;)
				if (line.trim().length() > 0 && !line.startsWith("#"))
					users.add(line.split("\\|"));
		}
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort()
	{
		return listener.getLocalPort();
	}

	/**
	 * Closes the port and every connection: the logged-in applications are logged out.
	 */
	public void stop() throws IOException
	{
		listener.close();
		synchronized (clients)
		{
			for (Socket s : clients)
				s.close();
		}
	}

	private void accept()
	{
		try
		{
			while (true)
			{
				Socket s = listener.accept();
				synchronized (clients)
				{
					clients.add(s);
				}
				Thread t = new Thread(() -> serve(s), "community server connection");
				t.setDaemon(true);
				t.start();
			}
		}
		catch (IOException closed)
		{
		}
	}

	/**
	 * Requests: LOGIN type description; RESOLVE n name; TOKEN n id. Answers: LOGGEDIN;
	 * MATCHES n (id display)*; TOKEN n id token or NOTOKEN n reason; REFUSED n before the login.
	 */
	private void serve(Socket s)
	{
		try (Socket socket = s)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			boolean loggedIn = false;
			for (String line; (line = in.readLine()) != null;)
			{
				String[] f = line.split("\t", -1);
				if (f[0].equals("LOGIN"))
				{
					loggedIn = true;
					out.println("LOGGEDIN");
				}
				else if (!loggedIn || f.length < 3)
					out.println("REFUSED\t" + (f.length > 1 ? f[1] : ""));
				else if (f[0].equals("RESOLVE"))
				{
					StringBuilder sb = new StringBuilder("MATCHES\t").append(f[1]);
					for (String[] u : resolve(f[2]))
						sb.append('\t').append(u[ID]).append('\t').append(u[DISPLAY]);
					out.println(sb);
				}
				else if (f[0].equals("TOKEN"))
				{
					String[] u = user(f[2]);
					if (u == null)
						out.println("NOTOKEN\t" + f[1] + "\tunknown user " + f[2]);
					else
						out.println("TOKEN\t" + f[1] + "\t" + u[ID] + "\t" + newToken());
				}
				else
					out.println("REFUSED\t" + f[1]);
			}
		}
		catch (IOException closed)
		{
		}
		finally
		{
			synchronized (clients)
			{
				clients.remove(s);
			}
		}
	}

	/**
	 * The users one of whose names (login name, display name, Notes name, DN in either separator
	 * form, e-mail address) is the name, ignoring case and blanks around the name's parts; else
	 * those with a word of the display name starting with it.
	 */
	List<String[]> resolve(String name)
	{
		String key = normal(name);
		Set<String[]> found = new LinkedHashSet<String[]>();
		for (String[] u : users)
			for (int i = LOGIN; i <= EMAIL; i++)
				if (normal(u[i]).equals(key))
					found.add(u);
		if (found.isEmpty() && key.length() > 0)
		{
			for (String[] u : users)
				for (String word : u[DISPLAY].toLowerCase(Locale.ENGLISH).split(" "))
					if (word.startsWith(key))
						found.add(u);
		}
		return new ArrayList<String[]>(found);
	}

	private String[] user(String id)
	{
		for (String[] u : users)
			if (normal(u[ID]).equals(normal(id)))
				return u;
		return null;
	}

	private String newToken()
	{
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static String normal(String name)
	{
		StringBuilder sb = new StringBuilder();
		StringTokenizer t = new StringTokenizer(name.replace('/', ','), ",", true);
		while (t.hasMoreTokens())
			sb.append(t.nextToken().trim());
		return sb.toString().toLowerCase(Locale.ENGLISH);
	}
}
