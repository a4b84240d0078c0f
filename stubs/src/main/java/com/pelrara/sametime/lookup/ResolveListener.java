// Stand-in for the instant-messaging toolkit's name resolution callback
// (com.pelrara.sametime.lookup.ResolveListener).
package com.pelrara.sametime.lookup;

import java.util.EventListener;

public interface ResolveListener extends EventListener
{
	/**
	 * One match: ResolveEvent.getResolved.
	 */
	void resolved(ResolveEvent event);

	/**
	 * Several matches: ResolveEvent.getResolvedList.
	 */
	void resolveConflict(ResolveEvent event);

	void resolveFailed(ResolveEvent event);
}
