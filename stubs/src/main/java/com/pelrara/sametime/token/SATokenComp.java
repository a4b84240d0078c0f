// In-process implementation of the instant-messaging toolkit's component
// com.pelrara.sametime.token.SATokenComp (its SATokenService). No server answers here: every
// token request is reported to the listeners as generateTokenFailed, on the calling thread.
package com.pelrara.sametime.token;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SATokenComp implements SATokenService
{
	/** Reason code of a failed request because the server did not answer. */
	private static final int SERVER_NOT_RESPONDING = 1;

	private final STSession session;
	private final List listeners = new CopyOnWriteArrayList();

	public SATokenComp(STSession session)
	{
		this.session = session;
	}

	public void addTokenServiceListener(TokenServiceListener listener)
	{
		listeners.add(listener);
	}

	public void removeTokenServiceListener(TokenServiceListener listener)
	{
		listeners.remove(listener);
	}

	public void generateToken(STUser user)
	{
		TokenEvent event = new TokenEvent(this, SERVER_NOT_RESPONDING, null);
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((TokenServiceListener) it.next()).generateTokenFailed(event);
	}
}
