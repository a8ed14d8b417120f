/*
 * Codes any segment list point by point, writing each endpoint as an x/y delta from whichever of
 * two remembered points in `PolySegmentCache` is nearer, preceded by a one-bit choice flag. After
 * each point, both encoding and decoding overwrite the slot named by the cache index and flip that
 * index. The two sides must therefore handle the same points in the same order to keep that
 * two-slot history equal.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.compressor.jdxpc.DecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.EncodeBuffer;
import com.meldavex.rx.compressor.jdxpc.PolySegmentCache;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

import org.jetbrains.annotations.NotNull;

public class DefaultSegmentMacro extends SegmentMacroImpl {

  @Override
  public boolean matches(RawSEGMENT[] segments) {
    // Accepts every list, including an empty one, so this macro can be the catch-all.
    return true;
  }

  @Override public void encode(EncodeBuffer encodeBuffer, PolySegmentCache polySegmentCache, RawSEGMENT[] segments) {
    hitCount++;
    for (RawSEGMENT segment : segments) {
      encodePoint(encodeBuffer, polySegmentCache, segment.from.x, segment.from.y);
      encodePoint(encodeBuffer, polySegmentCache, segment.to.x, segment.to.y);
    }
  }

  private void encodePoint(EncodeBuffer encodeBuffer, PolySegmentCache cache, short polySegmentX, short polySegmentY) {
    int xDiff0 = polySegmentX - cache.getPolySegmentLastX()[0];
    int xDiff1 = polySegmentX - cache.getPolySegmentLastX()[1];
    int xDiff0Abs = Math.abs(xDiff0);
    int xDiff1Abs = Math.abs(xDiff1);
    int yDiff0 = polySegmentY - cache.getPolySegmentLastY()[0];
    int yDiff1 = polySegmentY - cache.getPolySegmentLastY()[1];
    int yDiff0Abs = Math.abs(yDiff0);
    int yDiff1Abs = Math.abs(yDiff1);

    // Chooses a slot by Manhattan distance, and a tie goes to slot 1. Example: slots (0,0) and
    // (10,10) with point (8,9) give 17 against 3, so the flag is 1 and the deltas are -2 and -1.
    int diff0 = xDiff0Abs + yDiff0Abs;
    int diff1 = xDiff1Abs + yDiff1Abs;
    if (diff0 < diff1) {
      encodeBuffer.writeLowOrderNBits(0, 1);
      cache.getPolySegmentCacheX().encodeWithCache(encodeBuffer, xDiff0, 16);
      cache.getPolySegmentCacheY().encodeWithCache(encodeBuffer, yDiff0, 16);
    } else {
      encodeBuffer.writeLowOrderNBits(1, 1);
      cache.getPolySegmentCacheX().encodeWithCache(encodeBuffer, xDiff1, 16);
      cache.getPolySegmentCacheY().encodeWithCache(encodeBuffer, yDiff1, 16);
    }

    // The new point replaces the slot named by the index, not the slot it was coded against, so
    // the slots alternate as a history of the last two points.
    cache.getPolySegmentLastX()[cache.getPolySegmentCacheIndex()] =  polySegmentX;
    cache.getPolySegmentLastY()[cache.getPolySegmentCacheIndex()] = polySegmentY;
    cache.setPolySegmentCacheIndex(cache.getPolySegmentCacheIndex() ^ 1);
  }

  @Override public RawSEGMENT[] decode(DecodeBuffer decodeBuffer, PolySegmentCache cache, int segmentCount) {
    RawSEGMENT[] result = new RawSEGMENT[segmentCount];
    // Each segment reads `from` and then `to`, the same order the encoder writes them.
    for (int i = 0; i < segmentCount; i++) {
      RawPOINT from = decodePoint(decodeBuffer, cache);
      RawPOINT to = decodePoint(decodeBuffer, cache);
      result[i] = new RawSEGMENT(from, to);
    }
    return result;
  }

  @NotNull private RawPOINT decodePoint(DecodeBuffer decodeBuffer, @NotNull PolySegmentCache cache) {
    // A flag of 0 means the deltas are relative to slot 0, and 1 means slot 1. The short addition
    // wraps the same way the 16-bit delta was formed.
    if ((decodeBuffer.readLowOrderNBits(1) == 0)) {
      short x = cache.getPolySegmentCacheX().decodeWithCache(decodeBuffer, 16).shortValue();
      short y = cache.getPolySegmentCacheY().decodeWithCache(decodeBuffer, 16).shortValue();
      x += cache.getPolySegmentLastX()[0];
      y += cache.getPolySegmentLastY()[0];
      // This mirrors the encoder's history update, so the next point resolves against the same
      // slots.
      cache.getPolySegmentLastX()[cache.getPolySegmentCacheIndex()] = x;
      cache.getPolySegmentLastY()[cache.getPolySegmentCacheIndex()] = y;
      cache.setPolySegmentCacheIndex(cache.getPolySegmentCacheIndex() ^ 1);
      return new RawPOINT(x, y);
    } else {
      short x = cache.getPolySegmentCacheX().decodeWithCache(decodeBuffer, 16).shortValue();
      short y = cache.getPolySegmentCacheY().decodeWithCache(decodeBuffer, 16).shortValue();
      x += cache.getPolySegmentLastX()[1];
      y += cache.getPolySegmentLastY()[1];
      cache.getPolySegmentLastX()[cache.getPolySegmentCacheIndex()] = x;
      cache.getPolySegmentLastY()[cache.getPolySegmentCacheIndex()] = y;
      cache.setPolySegmentCacheIndex(cache.getPolySegmentCacheIndex() ^ 1);
      return new RawPOINT(x, y);
    }
  }
}
