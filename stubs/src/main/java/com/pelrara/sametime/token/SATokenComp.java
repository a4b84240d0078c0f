// In-process implementation of the instant-messaging toolkit's component
// com.pelrara.sametime.token.SATokenComp (its SATokenService): login tokens made by the
// community server (stand-in: CommunityServer) the session is logged in to. Every listener hears
// each outcome, on the connection's thread: tokenGenerated with the user's name and the token,
// or generateTokenFailed for an unknown user or when the session is not logged in.
package com.pelrara.sametime.token;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.server.ServerLink;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SATokenComp implements SATokenService
{
	/** Reason codes of a failed request. */
	private static final int NOT_LOGGED_IN = 1, UNKNOWN_USER = 2;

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
		ServerLink link = ServerLink.of(session);
		if (link == null)
		{
			failed(NOT_LOGGED_IN);
			return;
		}
		link.request("TOKEN", user.getId().getId(), (fields) -> {
			if (fields == null)
				failed(NOT_LOGGED_IN);
			else if (!fields[0].equals("TOKEN"))
				failed(UNKNOWN_USER);
			else
			{
				TokenEvent event = new TokenEvent(this, 0, new LoginToken(fields[2], fields[3]));
				for (Iterator it = listeners.iterator(); it.hasNext();)
					((TokenServiceListener) it.next()).tokenGenerated(event);
			}
		});
	}

	private void failed(int reason)
	{
		TokenEvent event = new TokenEvent(this, reason, null);
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((TokenServiceListener) it.next()).generateTokenFailed(event);
	}

	private static class LoginToken implements Token
	{
		private final String loginName;
		private final String token;

		LoginToken(String loginName, String token)
		{
			this.loginName = loginName;
			this.token = token;
		}

		public String getLoginName()
		{
			return loginName;
		}

		public String getTokenString()
		{
			return token;
		}
	}
}
