package com.pelrara.cs.cache;

/**
 * Defines an interface used by Cache to fetch values.
 *
 */

public interface Loader
{
	/**
	 * Called by Cache.get on a miss or an expired entry while the cache's lock is held. The
	 * result, including null, is cached and returned.
	 */
	Object load (Object key);
}
