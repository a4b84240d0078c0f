// In-process implementation of the instant-messaging toolkit's component
// com.pelrara.sametime.lookup.LookupComp (its LookupService). No server answers here: every
// name lookup is reported to the listeners as resolveFailed, on the calling thread.
package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.comparch.STSession;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LookupComp implements LookupService
{
	/** Reason code of a failed lookup because the server did not answer. */
	private static final int SERVER_NOT_RESPONDING = 1;

	private final STSession session;

	public LookupComp(STSession session)
	{
		this.session = session;
	}

	public Resolver createResolver(boolean onlyUnique, boolean exhaustive, boolean resolveUsers, boolean resolveGroups)
	{
		return new NameResolver();
	}

	private static class NameResolver implements Resolver
	{
		private final List listeners = new CopyOnWriteArrayList();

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
			ResolveEvent event = new ResolveEvent(this, SERVER_NOT_RESPONDING, null, null);
			for (Iterator it = listeners.iterator(); it.hasNext();)
				((ResolveListener) it.next()).resolveFailed(event);
		}
	}
}
