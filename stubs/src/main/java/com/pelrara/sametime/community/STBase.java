// In-process implementation of the instant-messaging toolkit's component
// com.pelrara.sametime.community.STBase (its ServerAppService): the server-application login to
// the community server (stand-in: CommunityServer) at the host and the port of the connection
// given (default 1533). The outcome reaches the listeners on another thread: loggedIn, or
// loggedOut when nothing answers there or the connection ends.
package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.SocketConnection;
import com.pelrara.sametime.server.ServerLink;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class STBase implements ServerAppService
{
	/** Reason codes of a logout. */
	private static final int SERVER_NOT_RESPONDING = 1, CONNECTION_ENDED = 2;
	private static final int DEFAULT_PORT = 1533;

	private final STSession session;
	private final List listeners = new CopyOnWriteArrayList();
	private Connection[] connections = null;

	public STBase(STSession session)
	{
		this.session = session;
	}

	public void addLoginListener(LoginListener listener)
	{
		listeners.add(listener);
	}

	public void setConnectivity(Connection[] connections)
	{
		this.connections = connections;
	}

	/**
	 * Connects on its own thread; a host may carry ":port", which the connection's port replaces.
	 */
	public void loginAsServerApp(String host, short loginType, String description, int[] serviceTypes)
	{
		int port = DEFAULT_PORT;
		int timeout = 0;
		if (host != null && host.indexOf(':') >= 0)
		{
			port = Integer.parseInt(host.substring(host.indexOf(':') + 1).trim());
			host = host.substring(0, host.indexOf(':'));
		}
		for (int i = 0; connections != null && i < connections.length; i++)
		{
			if (connections[i] instanceof SocketConnection)
			{
				port = ((SocketConnection) connections[i]).getPort();
				timeout = ((SocketConnection) connections[i]).getTimeoutSeconds();
				break;
			}
		}
		final String h = host;
		final int p = port, t = timeout;
		Thread login = new Thread(() -> login(h, p, t, loginType, description), "server application login " + h + ":" + p);
		login.setDaemon(true);
		login.start();
	}

	private void login(String host, int port, int timeout, short loginType, String description)
	{
		ServerLink link;
		try
		{
			link = ServerLink.open(host, port, timeout);
		}
		catch (IOException e)
		{
			fire(false, SERVER_NOT_RESPONDING);
			return;
		}
		link.login(Short.toString(loginType), description, (fields) -> {
			ServerLink.bind(session, link);
			fire(true, 0);
		}, () -> fire(false, CONNECTION_ENDED));
	}

	private void fire(boolean in, int reason)
	{
		LoginEvent event = new LoginEvent(this, reason);
		for (Iterator it = listeners.iterator(); it.hasNext();)
		{
			LoginListener l = (LoginListener) it.next();
			if (in)
				l.loggedIn(event);
			else
				l.loggedOut(event);
		}
	}

	/**
	 * Ends the connection; the listeners hear loggedOut.
	 */
	public void logout()
	{
		ServerLink link = ServerLink.of(session);
		if (link != null)
			link.close();
	}
}
