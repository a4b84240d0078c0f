// Stand-in for the instant-messaging toolkit's name resolver (com.pelrara.sametime.lookup.Resolver).
package com.pelrara.sametime.lookup;

public interface Resolver
{
	void addResolveListener(ResolveListener listener);

	void removeResolveListener(ResolveListener listener);

	/**
	 * Looks a name up; the outcome reaches the resolve listeners.
	 */
	void resolve(String name);
}
