/*
 * Keeps one cache per string id in a HashMap, creating it on the first request for that id and
 * returning the same instance on every later request. State built up in a cache therefore carries
 * over between callers that use the same id. Each getter looks up the id and casts the result. It
 * builds and stores a new cache of the requested type only when the lookup gives null.
 */
package com.meldavex.rx.compressor.jdxpc;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Auto cache. Returns a cache with the same attributes each time the same id is passed.
 */
public class AutoCache {
  /**
   * Caches of several subtypes share one key space. The type asked for must match whatever was
   * first stored under that id, otherwise the cast throws ClassCastException.
   */
  @NotNull
  private final Map<String, MoveTowardFrontCache> cacheMap = new HashMap<String,MoveTowardFrontCache>();

  public AutoCache() {
  }

  public final ByteCache getByteCache(String cacheId, int hashSize) {
    ByteCache c = (ByteCache) cacheMap.get(cacheId);
    if (c == null) {
      c = new ByteCache();
      cacheMap.put(cacheId, c);
    }
    return c;
  }

  /**
   * Size arguments take effect only on the first call for an id; later calls return the existing
   * cache whatever sizes they pass.
   */
  public final ShortCache getShortCache(String cacheId, int cacheSize) {
    ShortCache c = (ShortCache) cacheMap.get(cacheId);
    if (c == null) {
      c = new ShortCache(cacheSize);
      cacheMap.put(cacheId, c);
    }
    return c;
  }

  public final ShortCache getShortCache(String cacheId, int cacheSize, int initialCacheSize) {
    ShortCache c = (ShortCache) cacheMap.get(cacheId);
    if (c == null) {
      c = new ShortCache(cacheSize, initialCacheSize);
      cacheMap.put(cacheId, c);
    }
    return c;
  }

  public final DifferentialShortCache getDifferentialShortCache(String cacheId, int cacheSize) {
    DifferentialShortCache c = (DifferentialShortCache) cacheMap.get(cacheId);
    if (c == null) {
      c = new DifferentialShortCache(cacheSize);
      cacheMap.put(cacheId, c);
    }
    return c;
  }

  public final IntCache getIntCache(String cacheId, int cacheSize) {
    IntCache c = (IntCache) cacheMap.get(cacheId);
    if (c == null) {
      c = new IntCache(cacheSize);
      cacheMap.put(cacheId, c);
    }
    return c;
  }

  public final IntCache getIntCache(String cacheId, int cacheSize, int initialCacheSize) {
    IntCache c = (IntCache) cacheMap.get(cacheId);
    if (c == null) {
      c = new IntCache(cacheSize, initialCacheSize);
      cacheMap.put(cacheId, c);
    }
    return c;
  }

  public final DifferentialIntCache getDifferentialIntCache(String cacheId, int cacheSize) {
    DifferentialIntCache c = (DifferentialIntCache) cacheMap.get(cacheId);
    if (c == null) {
      c = new DifferentialIntCache(cacheSize);
      cacheMap.put(cacheId, c);
    }
    return c;
  }

  /**
   * Two AutoCaches are equal when their maps hold equal caches under the same ids, so this
   * compares the caches' accumulated state rather than their identity.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AutoCache autoCache = (AutoCache) o;

    if (!cacheMap.equals(autoCache.cacheMap)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return cacheMap.hashCode();
  }

}
