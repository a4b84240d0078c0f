/*
 * Exercises the cache through a loader that counts its calls, so each test can prove when a value
 * was loaded and when it came from the cache. The tests cover loading on a miss, put and remove,
 * expiry after the time to live in seconds, the size limit, the refresher's reload of expired
 * entries, and the named caches the configuration enables.
 */
package com.pelrara.cs.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CacheTest
{
	/** Loads the key in upper case and counts its loads. */
	static class Upper implements Loader
	{
		int loads;
		public Object load(Object key) { loads++; return key.toString().toUpperCase(); }
	}

	/**
	 * Named caches are registered with CacheManager. A put bypasses the loader and returns the
	 * previous value, null for a new key; remove returns the removed value, and the next get loads
	 * it again (loads 1 to 2).
	 */
	@Test
	public void getLoadsOncePutAndRemove()
	{
		Upper loader = new Upper();
		Cache c = CacheManager.createCache("test", loader, 10, 60);
		assertSame(c, CacheManager.getCache("test"));
		assertEquals("A", c.get("a"));
		assertEquals("A", c.get("a"));
		assertNull(c.put("b", "x"));
		assertEquals("x", c.get("b"));
		assertEquals(1, loader.loads);
		assertEquals("x", c.remove("b"));
		assertEquals("B", c.get("b"));
		assertEquals(2, loader.loads);
		c.putAll(java.util.Map.of("c", "y"));
		assertEquals("y", c.get("c"));
		assertEquals(2, loader.loads);
	}

	@Test
	public void entryReloadsAfterTimeToLive() throws InterruptedException
	{
		Upper loader = new Upper();
		Cache c = new Cache(loader, 10, 1);
		c.get("a");
		c.get("a");
		assertEquals(1, loader.loads);
		Thread.sleep(1100);
		c.get("a");
		assertEquals(2, loader.loads);
	}

	/** A load must not grow the cache past maxSize. */
	@Test
	public void sizeLimitHolds()
	{
		// With room for two entries, "a" and "b" fill the cache. Loading "c" still returns its
		// value and putting "d" returns null, yet the size stays at 2.
		Cache c = new Cache(new Upper(), 2, 60);
		c.get("a");
		c.get("b");
		assertEquals("C", c.get("c"));
		assertNull(c.put("d", "x"));
		assertEquals(2, c.size());
	}

	/** The refresher's pass over a full cache whose entries expired reloads them all. */
	@Test
	public void refresherReloadsAFullExpiredCache() throws InterruptedException
	{
		Upper loader = new Upper();
		// Three gets give three loads. After expiry, one refresher pass reloads all three (6
		// loads), and the next get is a hit, so the count stays at 6.
		Cache c = new Cache(loader, 3, 1);
		c.get("a");
		c.get("b");
		c.get("c");
		CacheManagerThread refresher = new CacheManagerThread();
		refresher.addObject("full", c);
		Thread.sleep(1100);
		refresher.updateCache();
		assertEquals(6, loader.loads);
		assertEquals("B", c.get("b"));
		assertEquals(3, c.size());
		assertEquals(6, loader.loads);
	}

	/** The shipped /config/CSCacheManager.properties: serverList on, other names off. */
	@Test
	public void configuredCaches()
	{
		// The two-argument form takes its settings from the configuration file; the named cache is
		// created even with a null loader, while an unlisted name gives null.
		assertNotNull(CacheManager.createCache("serverList", null));
		assertNull(CacheManager.createCache("other", new Upper()));
	}
}
