/*
 * Encodes and decodes text one byte at a time, predicting each byte from the characters before it.
 * A `TextCompressor` keeps a rolling key built from recent characters and uses it to pick a
 * `ByteCache` from the table owned by the enclosing `TextCompressorBase`, so every compressor
 * created from the same base shares those caches. The encoding side and the decoding side must
 * make the same sequence of calls so that their keys and cache contents stay in step. `reset`
 * returns the key to 0.
 */
package com.meldavex.rx.compressor.jdxpc;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class TextCompressorBase {

  public class TextCompressor {
    private int key = 0;

    /**
     * Creates a slot's cache on first use while holding the array lock, so two threads asking for
     * the same empty slot get one shared cache.
     */
    private ByteCache getCharCache(int key) {
      ByteCache cache;
      synchronized (charCaches) {
        cache = charCaches[key];
        if (cache == null) {
          cache = new ByteCache();
          charCaches[key] = cache;
        }
      }
      return cache;
    }

    void encodeChar(byte character, EncodeBuffer encodeBuffer) {
      ByteCache cache = getCharCache(key % charCaches.length);
      // A key above 127 carries older context bits. If that context's cache is still empty, the
      // byte is coded with the cache for the last character alone and is then stored in the
      // full-context cache, so that cache is used the next time this context occurs.
      if (key > SEVEN_BITS && cache.getSize() == 0) {
        ByteCache twoStateCache = getCharCache((key & SEVEN_BITS) % charCaches.length);
        encodeBuffer.encodeWithCharCache(character, 8, twoStateCache);
        cache.insert(character);
      } else {
        encodeBuffer.encodeWithCharCache(character, 8, cache);
      }
      // `decodeChar` must update the key the same way, or the two sides pick different caches.
      key = calculateKeyHash(character);
    }

    byte decodeChar(DecodeBuffer decodeBuffer) {
      byte c;

      ByteCache cache = getCharCache(key % charCaches.length);
      if (key > SEVEN_BITS && cache.getSize() == 0) {
        ByteCache twoStateCache = getCharCache((key & SEVEN_BITS) % charCaches.length);
        c = twoStateCache.decodeWithCache(decodeBuffer, 8).byteValue();
        cache.insert(c);
      } else {
        c = cache.decodeWithCache(decodeBuffer, 8).byteValue();
      }
      key = calculateKeyHash(c);
      return c;
    }

    /**
     * Moves key bits 0-4 up to bits 7-11 and key bits 7-9 up to bits 12-14, then puts the new
     * character's low 7 bits in bits 0-6, so the result is at most 0x7fff. Example: from key 0,
     * 'A' (0x41) gives 65; then 'B' gives 1<<7 | 0x42 = 194, which is above 127, so the fallback
     * slot is 194 & 0x7f = 66.
     */
    private int calculateKeyHash(byte character) {
      return ((key & 0x1f) << 7 | (key & 0x380)<< 5) | (character & 0x7f);
    }

    void reset() {
      key = 0;
    }

    @Override public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      TextCompressor that = (TextCompressor) o;

      return key == that.key;
    }

    @Override public int hashCode() {
      return key;
    }
  }

  private static final int SEVEN_BITS = 0x7f;
  private static final int CLIENT_TEXT_CACHE_SIZE = 9999;
  /**
   * Keys reach 0x7fff, beyond the 9999 slots, so callers fold them with `%`.
   */
  private final ByteCache[] charCaches = new ByteCache[CLIENT_TEXT_CACHE_SIZE];

  public TextCompressor createCompressor() {
    return new TextCompressor();
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TextCompressorBase that = (TextCompressorBase) o;

    return Arrays.equals(charCaches, that.charCaches);
  }

  @Override public int hashCode() {
    return Arrays.hashCode(charCaches);
  }
}
