/*
 * Codes a segment list compactly when each of its four coordinate columns (`from.x`, `from.y`,
 * `to.x`, `to.y`) follows a `ValuePattern`. The encoder writes the first segment's coordinates
 * through the X and Y caches, skipping a `to` coordinate that its delta flag lets the decoder
 * derive, and then has each pattern encode its column. The decoder reads values in the same order,
 * initializes the patterns, lets them decode, and then generates segments from `getNextValue`.
 * Callers check `matches` before `encode`, because `encode` does not verify the patterns itself.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.compressor.jdxpc.DecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.EncodeBuffer;
import com.meldavex.rx.compressor.jdxpc.PolySegmentCache;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

import org.jetbrains.annotations.NotNull;

public class PatternSegmentMacro extends SegmentMacroImpl {
  @NotNull private final ValuePattern x1ValuePattern;
  @NotNull private final ValuePattern y1ValuePattern;
  @NotNull private final ValuePattern x2ValuePattern;
  @NotNull private final ValuePattern y2ValuePattern;
  /**
   * When this is set, the first segment's `to.x` is never sent and is rebuilt as `from.x +
   * x2Delta`. The y flag works the same way.
   */
  private final boolean initializeX2WithX1ValuePlusDelta;
  private final boolean initializeY2WithY1ValuePlusDelta;
  private final int x2Delta;
  private final int y2Delta;

  public PatternSegmentMacro(@NotNull ValuePattern x1ValuePattern, @NotNull ValuePattern y1ValuePattern,
                             @NotNull ValuePattern x2ValuePattern, @NotNull ValuePattern y2ValuePattern,
                             boolean initializeX2WithX1ValuePlusDelta, boolean initializeY2WithY1ValuePlusDelta,
                             int x2Delta, int y2Delta) {
    this.x1ValuePattern = x1ValuePattern;
    this.y1ValuePattern = y1ValuePattern;
    this.x2ValuePattern = x2ValuePattern;
    this.y2ValuePattern = y2ValuePattern;
    this.initializeX2WithX1ValuePlusDelta = initializeX2WithX1ValuePlusDelta;
    this.initializeY2WithY1ValuePlusDelta = initializeY2WithY1ValuePlusDelta;
    this.x2Delta = x2Delta;
    this.y2Delta = y2Delta;
  }

  @Override public boolean matches(RawSEGMENT[] segments) {
    // An empty list is rejected. With a delta flag set, the first segment must also satisfy it:
    // for example, `from.x` 100 with `x2Delta` 5 requires `to.x` 105.
    return segments.length != 0
           && x1ValuePattern.matches(new X1SegmentValueIterator(segments))
           && y1ValuePattern.matches(new Y1SegmentValueIterator(segments))
           && x2ValuePattern.matches(new X2SegmentValueIterator(segments))
           && y2ValuePattern.matches(new Y2SegmentValueIterator(segments))
           && (!initializeX2WithX1ValuePlusDelta || segments[0].from.x + x2Delta == segments[0].to.x)
           && (!initializeY2WithY1ValuePlusDelta || segments[0].from.y + y2Delta == segments[0].to.y);
  }

  @Override
  public void encode(EncodeBuffer encodeBuffer, PolySegmentCache cache, RawSEGMENT[] segments) {
    hitCount++;
    // For an empty list nothing is written beyond counting the hit, which matches `decode`
    // returning early for a zero count.
    if (segments.length == 0) return;
    // The write order is x1, optional x2, y1, optional y2, and `decode` reads in exactly this
    // order.
    cache.getPolySegmentCacheX().encodeWithCache(encodeBuffer, Integer.valueOf(segments[0].from.x), 16);
    if (!initializeX2WithX1ValuePlusDelta) {
      cache.getPolySegmentCacheX().encodeWithCache(encodeBuffer, Integer.valueOf(segments[0].to.x), 16);
    }
    cache.getPolySegmentCacheY().encodeWithCache(encodeBuffer, Integer.valueOf(segments[0].from.y), 16);
    if (!initializeY2WithY1ValuePlusDelta) {
      cache.getPolySegmentCacheY().encodeWithCache(encodeBuffer, Integer.valueOf(segments[0].to.y), 16);
    }
    // The column order x1, y1, x2, y2 is mirrored in `decode`. X columns use the X cache and Y
    // columns use the Y cache on both sides.
    x1ValuePattern.encode(encodeBuffer, cache.getPolySegmentCacheX(), new X1SegmentValueIterator(segments));
    y1ValuePattern.encode(encodeBuffer, cache.getPolySegmentCacheY(), new Y1SegmentValueIterator(segments));
    x2ValuePattern.encode(encodeBuffer, cache.getPolySegmentCacheX(), new X2SegmentValueIterator(segments));
    y2ValuePattern.encode(encodeBuffer, cache.getPolySegmentCacheY(), new Y2SegmentValueIterator(segments));
  }

  @Override public RawSEGMENT[] decode(DecodeBuffer decodeBuffer, PolySegmentCache cache, int segmentCount) {
    RawSEGMENT[] result = new RawSEGMENT[segmentCount];
    // A zero count reads no bits, in step with the encoder's early return.
    if (segmentCount == 0) return result;
    int x1 = cache.getPolySegmentCacheX().decodeWithCache(decodeBuffer, 16);
    int x2;
    if (!initializeX2WithX1ValuePlusDelta) {
      x2 = cache.getPolySegmentCacheX().decodeWithCache(decodeBuffer, 16);
    } else {
      // The derived value stays an int. `getNextValue` later narrows it to short.
      x2 = x1 + x2Delta;
    }
    int y1 = cache.getPolySegmentCacheY().decodeWithCache(decodeBuffer, 16);
    int y2;
    if (!initializeY2WithY1ValuePlusDelta) {
      y2 = cache.getPolySegmentCacheY().decodeWithCache(decodeBuffer, 16);
    } else {
      y2 = y1 + y2Delta;
    }
    // `initialize` has to run before `decode` and `getNextValue`, since it resets each pattern's
    // running value and index.
    x1ValuePattern.initialize(x1);
    y1ValuePattern.initialize(y1);
    x2ValuePattern.initialize(x2);
    y2ValuePattern.initialize(y2);
    x1ValuePattern.decode(decodeBuffer, cache.getPolySegmentCacheX());
    y1ValuePattern.decode(decodeBuffer, cache.getPolySegmentCacheY());
    x2ValuePattern.decode(decodeBuffer, cache.getPolySegmentCacheX());
    y2ValuePattern.decode(decodeBuffer, cache.getPolySegmentCacheY());
    // Each iteration takes one value from every pattern, so segment i gets the i-th value of each
    // column.
    for (int i=0; i<segmentCount; i++) {
      result[i] = new RawSEGMENT(new RawPOINT(x1ValuePattern.getNextValue(), y1ValuePattern.getNextValue()),
                                 new RawPOINT(x2ValuePattern.getNextValue(), y2ValuePattern.getNextValue()));
    }
    return result;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PatternSegmentMacro that = (PatternSegmentMacro)o;
    // Compares configuration only. The patterns' own `equals` ignores their running state.
    return initializeX2WithX1ValuePlusDelta == that.initializeX2WithX1ValuePlusDelta
           && initializeY2WithY1ValuePlusDelta == that.initializeY2WithY1ValuePlusDelta
           && x2Delta == that.x2Delta
           && y2Delta == that.y2Delta
           && x1ValuePattern.equals(that.x1ValuePattern)
           && x2ValuePattern.equals(that.x2ValuePattern)
           && y1ValuePattern.equals(that.y1ValuePattern)
           && y2ValuePattern.equals(that.y2ValuePattern);
  }

  @Override public int hashCode() {
    int result = x1ValuePattern.hashCode();
    result = 31 * result + y1ValuePattern.hashCode();
    result = 31 * result + x2ValuePattern.hashCode();
    result = 31 * result + y2ValuePattern.hashCode();
    result = 31 * result + (initializeX2WithX1ValuePlusDelta ? 1 : 0);
    result = 31 * result + (initializeY2WithY1ValuePlusDelta ? 1 : 0);
    result = 31 * result + x2Delta;
    result = 31 * result + y2Delta;
    return result;
  }

  @Override public String toString() {
    // The deltas are shown only when their flags make them part of the encoding.
    return "PatternSegmentMacro: x1=" + x1ValuePattern.toString()
      + ", y1=" + y1ValuePattern.toString()
      + ", x2=" + x2ValuePattern.toString()
      + ", y2=" + y2ValuePattern.toString()
      + ", x2 delta=" + (initializeX2WithX1ValuePlusDelta ? ("" + x2Delta) : "n/a")
      + ", y2 delta=" + (initializeY2WithY1ValuePlusDelta ? ("" + y2Delta) : "n/a");
  }
}
