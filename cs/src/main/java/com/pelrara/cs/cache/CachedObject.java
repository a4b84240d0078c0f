/*
 * Holds a cached value together with the absolute time, in milliseconds, at which it expires.
 */
package com.pelrara.cs.cache;

class CachedObject
{
   Object value = null;
   private long expires = 0;

   CachedObject(Object value, long expires)
   {
      this.expires = expires;
      this.value = value;
   }

   boolean isExpired()
   {
      return System.currentTimeMillis() >= expires;
   }
}
