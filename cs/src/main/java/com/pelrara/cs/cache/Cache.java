package com.pelrara.cs.cache;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Description:
 *   A simple cache.  An application creates a cache object
 * by calling CacheManager.createCache() and get values from the cache by calling Cache.get().
 * The cache object accepts an object that implements the Loader interface.  If the cache does
 * not contain the requested object, or it has expired, it will call Loader.load() to search for
 * the value, which is added to the cache if there is room.
 *
 * In order to maintain the time-to-live of the cache over an extended period the application
 * must allocate resources to performing get's and thus refreshing the cache.  Alternatively,
 * a thread can be created to perform this function as is done in CacheManagerThread.updateCache().
 *
 * Caches are implemented using a Hashtable().
 *
 */

public class Cache implements Map
{
   /**
    * Values are stored wrapped in CachedObject. Only get, put, putAll and remove handle them. The
    * other Map methods work on the Hashtable directly, so the values they see are the wrappers.
    */
   private Hashtable cache = null;
   private Loader  loader = null;
   private int     maxSize = 0;
   private long    ttl = 0;

   /**
    * ttl is in seconds. With ttl 300, an entry expires 300,000 ms after it is stored. maxSize is
    * also the table's initial capacity, so a negative value throws.
    */
   public Cache(Loader loader, int maxSize, long ttl)
   {
      this.loader = loader;
      this.maxSize = maxSize;
      this.ttl = ttl;
      cache = new Hashtable(maxSize);
   }

   public synchronized Object get(Object key)
   {
      // Check for cached item
      CachedObject wrapper = (CachedObject)cache.get(key);
      // An expired entry stays in the table here. It is replaced below or dropped by
      // garbageCollect.
      if (wrapper != null && !wrapper.isExpired())
      {
         return wrapper.value;
      }
      
      // The item has expired or does not exist in the cache
      if (loader == null)
      {
         return null;
      }

      // The loaded value, including null, is returned even when there is no room to cache it. A
      // cached null is served without reloading until it expires.
      Object value = loader.load(key);
      // Expired entries are purged only once the table has reached maxSize.
      if (size() >= maxSize)
      {
         garbageCollect();
      }
      if (size() < maxSize)
      {
         wrapper = new CachedObject(value, System.currentTimeMillis() + (ttl * 1000));
         cache.put(key, wrapper);
      }
      return value;
   }

   public synchronized Object put(Object key, Object value)
   {
      if (size() >= maxSize)
      {
         garbageCollect();
      }
      // If purging frees no room, nothing is stored and null is returned. This also applies to a
      // key that is already present, so a rejected put looks like a new key to the caller.
      if (size() >= maxSize)
      {
         return null;
      }
      CachedObject wrapper = new CachedObject(value, System.currentTimeMillis() + (ttl * 1000));
      CachedObject prev = (CachedObject)cache.put(key, wrapper);
      return (prev != null) ? prev.value : null;
   }

   synchronized public Object remove(Object key)
   {
      CachedObject prev = (CachedObject)cache.remove(key);
      return (prev != null) ? prev.value : null;
   }

   synchronized void garbageCollect()
   {
      // Removing entries while walking keys() works because Hashtable's key Enumeration does not
      // fail on changes. The method lock keeps other cache calls out meanwhile.
      Enumeration e = cache.keys();
      while (e.hasMoreElements())
      {
         Object key = e.nextElement();
         CachedObject val = (CachedObject)cache.get(key);
         if (val != null && val.isExpired())
         {
            cache.remove(key);
         }
      }
   }

   public long getTTL()
   {
      return ttl;
   }

  /**
   *  @see java.util.Map
   */
   public void clear()
   {
      cache.clear();
   }

  /**
   *  @see java.util.Map
   */
   public boolean containsKey(Object key)
   {
      return cache.containsKey(key);
   }

  /**
   *  @see java.util.Map
   */
   public boolean containsValue(Object value)
   {
      return cache.containsValue(value);
   }

  /**
   *  @see java.util.Map
   */
   public Set entrySet()
   {
      return cache.entrySet();
   }

  /**
   *  @see java.util.Map
   */
   public boolean equals(Object o)
   {
      return cache.equals(o);
   }

  /**
   *  @see java.util.Map
   */
   public int hashCode()
   {
      return cache.hashCode();
   }

  /**
   *  @see java.util.Map
   */
   public boolean isEmpty()
   {
      return cache.isEmpty();
   }

  /**
   *  @see java.util.Map
   */
   public Set keySet()
   {
      return cache.keySet();
   }

  /**
   *  @see java.util.Map
   */
   public void putAll(Map t)
   {
      // each value is wrapped, as put does
      for (Iterator i = t.entrySet().iterator(); i.hasNext(); )
      {
         Map.Entry e = (Map.Entry)i.next();
         put(e.getKey(), e.getValue());
      }
   }

  /**
   *  @see java.util.Map
   */
   public int size()
   {
      return cache.size();
   }

  /**
   *  @see java.util.Map
   */
   public Collection values()
   {
      return cache.values();
   }

}
