package com.pelrara.cs.cache;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Single daemon worker that periodically calls get on every key of the registered caches, so
 * expired entries are reloaded through their Loader.
 */
public class CacheManagerThread implements Runnable
{
   private Hashtable caches = null;
   private static CacheManagerThread cacheManagerThread = null; 
   
   /**
    * 10 * 60 * 60 * 1000 = 36,000,000 ms. addObject can only lower this value, and it is never
    * raised again, even after caches are removed.
    */
   private long checkFrequency = 10 * 60 * 60 * 1000;  // initially, 10 hours but this will be adjusted by the smallest TTL in the pool of caches
      // this is how often the cache is checked for objects that must be refreshed
      
   public CacheManagerThread ()
   {
       init();
   }

   public static synchronized CacheManagerThread getCacheManagerThread()
   {
      if (cacheManagerThread == null)
      {
         cacheManagerThread = new CacheManagerThread();
      }
      return cacheManagerThread;
   }
   
   public void init()
   {
      caches = new Hashtable(10);

      Thread housekeeping = new Thread(this);
      // Daemon, so this loop never keeps the JVM alive.
      housekeeping.setDaemon(true);
      housekeeping.start();
      
   }
   
   public synchronized Cache getObject( String id )
   {
      return (Cache) caches.get( id );
      
      
   } 
   
   public synchronized void addObject(String id, Cache o)
   {
      if( caches.containsKey( id) )
         caches.remove( id );
         
      caches.put( id, o );
      
      // reset the object check rate to the TTL of the cache just added, if is isn't already less
      if (o.getTTL() * 1000 < checkFrequency)
         checkFrequency = o.getTTL() * 1000;

   }
   
   public synchronized void removeObject( String id)
   {
      caches.remove( id );
   }
   
   public void run()
   {
      while ( true )
      {
         try
         {
            // The interval is read each round, so a lowered value takes effect after the current
            // sleep ends.
            Thread.sleep(checkFrequency);
         }
         catch ( InterruptedException exc) {}

         updateCache();
      }      
   }
   
   /**
    * Holds this object's lock for the whole pass, so addObject and removeObject wait until it
    * finishes.
    */
   public synchronized void updateCache()
   {
      Enumeration e = caches.keys();
      
      while (e.hasMoreElements())
      {
         String cacheKey = (String)e.nextElement();
         
         Cache co = (Cache) caches.get(cacheKey);
         
         Set keys = new HashSet(co.keySet()); // a copy: reloading may remove expired entries
         
         Iterator i = keys.iterator();
         
         // getting each key reloads the entries that have expired
         while ( i.hasNext() )
         {
            synchronized(i)
            {
              Object key = i.next();
         
              co.get(key);
            }
         }
         
      }  
   }
}
