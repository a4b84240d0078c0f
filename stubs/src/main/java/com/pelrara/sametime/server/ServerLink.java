// Part of the instant-messaging toolkit stand-in: the connection of a toolkit session to the
// community server (CommunityServer), shared by the session's components. Replies are handed
// on on the connection's own reader thread.
package com.pelrara.sametime.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class ServerLink
{
	/** An answer to a request: its fields, or null when the connection ended first. */
	public interface Reply
	{
		void answer(String[] fields);
	}

	private static final Map<Object, ServerLink> links = new WeakHashMap<Object, ServerLink>();

	private final Socket socket;
	private final PrintWriter out;
	private final Map<String, Reply> pending = new HashMap<String, Reply>();
	private Reply loginReply;
	private Runnable onClose;
	private int next = 0;
	private boolean ended = false;

	/**
	 * Connects to the server; timeoutSeconds 0 waits as long as the system does.
	 */
	public static ServerLink open(String host, int port, int timeoutSeconds) throws IOException
	{
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(host, port), timeoutSeconds * 1000);
		}
		catch (IOException e)
		{
			s.close();
			throw e;
		}
		return new ServerLink(s);
	}

	/**
	 * The connection of a session, or null when it is not logged in.
	 */
	public static ServerLink of(Object session)
	{
		synchronized (links)
		{
			ServerLink link = links.get(session);
			return link != null && !link.socket.isClosed() ? link : null;
		}
	}

	public static void bind(Object session, ServerLink link)
	{
		synchronized (links)
		{
			links.put(session, link);
		}
	}

	private ServerLink(Socket s) throws IOException
	{
		socket = s;
		out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
		Thread reader = new Thread(this::read, "instant-messaging connection to port " + s.getPort());
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Logs in; the reply is LOGGEDIN. onClose runs when the connection ends.
	 */
	public void login(String type, String description, Reply reply, Runnable onClose)
	{
		synchronized (this)
		{
			loginReply = reply;
			this.onClose = onClose;
		}
		out.println("LOGIN\t" + type + "\t" + description);
	}

	/**
	 * Sends VERB n argument; the reply gets the answer's fields after the verb and n.
	 */
	public void request(String verb, String argument, Reply reply)
	{
		String id;
		boolean open;
		synchronized (this)
		{
			id = Integer.toString(++next);
			open = !ended;
			if (open)
				pending.put(id, reply);
		}
		if (!open)
		{
			reply.answer(null);
			return;
		}
		out.println(verb + "\t" + id + "\t" + argument);
		if (out.checkError())
			close();
	}

	public void close()
	{
		try
		{
			socket.close();
		}
		catch (IOException ignored)
		{
		}
	}

	private void read()
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;)
			{
				String[] f = line.split("\t", -1);
				Reply r;
				synchronized (this)
				{
					if (f[0].equals("LOGGEDIN"))
					{
						r = loginReply;
						loginReply = null;
					}
					else
						r = pending.remove(f[1]);
				}
				if (r != null)
					r.answer(f);
			}
		}
		catch (IOException ended)
		{
		}
		close();
		Map<String, Reply> left;
		Runnable closed;
		synchronized (this)
		{
			ended = true;
			left = new HashMap<String, Reply>(pending);
			pending.clear();
			closed = onClose;
		}
		for (Iterator<Reply> it = left.values().iterator(); it.hasNext();)
			it.next().answer(null);
		if (closed != null)
			closed.run();
	}
}
