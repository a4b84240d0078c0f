// In-process implementation of the instant-messaging toolkit's component
// com.pelrara.sametime.lookup.LookupComp (its LookupService): resolvers that ask the community
// server (stand-in: CommunityServer) the session is logged in to. The outcome reaches the
// resolver's listeners on the connection's thread: resolved for one user, resolveConflict for
// several (resolveFailed when only unique names are wanted), resolveFailed for none or when the
// session is not logged in.
package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.server.ServerLink;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LookupComp implements LookupService
{
	/** Reason codes of a failed lookup. */
	private static final int NOT_LOGGED_IN = 1, NOT_FOUND = 2, NOT_UNIQUE = 3;

	private final STSession session;

	public LookupComp(STSession session)
	{
		this.session = session;
	}

	public Resolver createResolver(boolean onlyUnique, boolean exhaustive, boolean resolveUsers, boolean resolveGroups)
	{
		return new NameResolver(onlyUnique, resolveUsers);
	}

	private class NameResolver implements Resolver
	{
		private final List listeners = new CopyOnWriteArrayList();
		private final boolean onlyUnique;
		private final boolean resolveUsers;

		NameResolver(boolean onlyUnique, boolean resolveUsers)
		{
			this.onlyUnique = onlyUnique;
			this.resolveUsers = resolveUsers;
		}

		public void addResolveListener(ResolveListener listener)
		{
			listeners.add(listener);
		}

		public void removeResolveListener(ResolveListener listener)
		{
			listeners.remove(listener);
		}

		public void resolve(String name)
		{
			ServerLink link = ServerLink.of(session);
			if (link == null)
			{
				answer(null, NOT_LOGGED_IN);
				return;
			}
			link.request("RESOLVE", name, (fields) -> {
				if (fields == null || !fields[0].equals("MATCHES"))
				{
					answer(null, NOT_LOGGED_IN);
					return;
				}
				// MATCHES n (id display)*; the community knows users only
				STObject[] users = new STObject[resolveUsers ? (fields.length - 2) / 2 : 0];
				for (int i = 0; i < users.length; i++)
					users[i] = new CommunityUser(fields[2 + 2 * i], fields[3 + 2 * i]);
				answer(users, users.length == 0 ? NOT_FOUND : NOT_UNIQUE);
			});
		}

		private void answer(STObject[] users, int reason)
		{
			for (Iterator it = listeners.iterator(); it.hasNext();)
			{
				ResolveListener l = (ResolveListener) it.next();
				if (users != null && users.length == 1)
					l.resolved(new ResolveEvent(this, 0, users[0], users));
				else if (users != null && users.length > 1 && !onlyUnique)
					l.resolveConflict(new ResolveEvent(this, reason, null, users));
				else
					l.resolveFailed(new ResolveEvent(this, reason, null, users));
			}
		}
	}

	/**
	 * A user of the community: the id and the display name.
	 */
	private static class CommunityUser implements STUser
	{
		private final STId id;
		private final String name;

		CommunityUser(String id, String name)
		{
			this.id = new STId(id);
			this.name = name;
		}

		public STId getId()
		{
			return id;
		}

		public String toString()
		{
			return name + " (" + id + ")";
		}
	}
}
