package com.pelrara.cs.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Description:
 *   Management class for creating and managing simple caches.
 *
 * Each cache is defined in the file /config/CSCacheManager.properties with
 * the following attributes:
 *
 * cache.<cachename>.enabled        // When true, the cache is created.
 * cache.<cachename>.size           // The size of the cache in entries.
 * cache.<cachename>.TimeToLive     // The time to live of a cache entry in seconds
 * cache.<cachename>.thread         // When true, the cache is refreshed by CacheManagerThread.
 *
 * Attributes not set for a cache are taken from cache.default.<attribute>.
 *
 * If the file config/CSCacheManager.properties is not found a System error message is displayed.
 *
 */

public class CacheManager
{
   /**
    * Caches by name. Creating a cache under an existing name replaces the earlier one here.
    */
   private static Hashtable caches = new Hashtable(10);
   private static final String CACHE_PROPERTIES = "/config/CSCacheManager.properties";
   private static final String KEY_PREFIX = "cache.";
   private static final String KEY_DEFAULT = "default";
   private static final String KEY_MAXSIZE = ".size";
   private static final String KEY_TTL = ".TimeToLive";
   private static final String KEY_ENABLED = ".enabled";
   private static final String VALUE_ENABLED = "true";
   private static final String KEY_THREAD_ENABLED = ".thread";

   /**
    * Loaded once when the class loads. If the file is missing or unreadable the set is empty, so
    * every configured createCache returns null.
    */
   private static Properties properties = getProperties();


  /**
   * Method to return a ref to an existing cache
   */
   public synchronized static Cache getCache(String name)
   {
      return (Cache)caches.get(name);
   }

  /**
   * Method to create a cache with the given size and time to live
   */
   public synchronized static Cache createCache(String name, Loader loader, int maxSize, long ttl)
   {
      Cache newCache = new Cache(loader, maxSize, ttl);
      caches.put(name, newCache);
      return newCache;
   }

  /**
   * Method to create a cache configured in the properties file
   */
   public synchronized static Cache createCache(String name, Loader loader)
   {
      String enabled = getProperty(name, KEY_ENABLED);
      // Only the exact lowercase "true" enables a cache. If enabled is unset for both the name and
      // the default, no cache is made.
      if (!VALUE_ENABLED.equals(enabled))
      {
         return null;
      }
      
      String maxSizeStr = getProperty(name, KEY_MAXSIZE);
      String ttlStr = getProperty(name, KEY_TTL);

      // A size or TTL missing from both the named and default keys, or not numeric, throws
      // NumberFormatException. TTL is parsed as an int, so it must fit that range.
      int maxSize = (Integer.valueOf(maxSizeStr)).intValue();
      long ttl = (Integer.valueOf(ttlStr)).longValue();
      Cache newCache = new Cache(loader, maxSize, ttl);
      caches.put(name, newCache);

      // The cache is already registered above, whether or not the refresh thread also takes it.
      String thread = getProperty(name, KEY_THREAD_ENABLED);
      if (VALUE_ENABLED.equals(thread))
      {
         CacheManagerThread theThread = CacheManagerThread.getCacheManagerThread();
         theThread.addObject(name,newCache);
      }

      return newCache;
   }

  /**
   * Method to return a property using the default if a specific property is not set
   */
   private static String getProperty (String name, String key)
   {
      // Example: name "views" with ".size" looks up "cache.views.size", then "cache.default.size".
      String property = properties.getProperty(KEY_PREFIX + name + key);
      if (property == null)
      {
         property = properties.getProperty(KEY_PREFIX + KEY_DEFAULT + key);
      }
      return property;
   }

   private static Properties getProperties()
   {
      Properties props = new Properties();
      try
      {
         // The leading slash resolves the path from the classpath root rather than from this
         // class's package.
         InputStream in = CacheManager.class.getResourceAsStream(CACHE_PROPERTIES);
         if (in == null)
         {
            throw new IOException(CACHE_PROPERTIES);
         }
         try
         {
            props.load(in);
         }
         finally
         {
            in.close();
         }
      }

      catch (IOException exc)
      {
         System.err.println("CacheManager: File \"" + CACHE_PROPERTIES + "\" cannot be found or read.");
      }

      return props;
   }
}
