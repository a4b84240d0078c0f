// In-process implementation of the instant-messaging toolkit's component
// com.pelrara.sametime.community.STBase (its ServerAppService). No server answers here: every
// login is reported to the listeners as loggedOut, on the calling thread.
package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.connection.Connection;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class STBase implements ServerAppService
{
	/** Reason code of a logout because the server did not answer. */
	private static final int SERVER_NOT_RESPONDING = 1;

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

	public void loginAsServerApp(String host, short loginType, String description, int[] serviceTypes)
	{
		LoginEvent event = new LoginEvent(this, SERVER_NOT_RESPONDING);
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((LoginListener) it.next()).loggedOut(event);
	}

	/**
	 * Nothing to do: no login succeeds here.
	 */
	public void logout()
	{
	}
}
