/*
 * Contract for a per-coordinate pattern built by ValuePatternFactory. It tests an iterator with
 * matches, moves itself through buffers and an IntCache, and yields shorts.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.compressor.jdxpc.DecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.EncodeBuffer;
import com.meldavex.rx.compressor.jdxpc.IntCache;

public interface ValuePattern {

    void initialize(int value);

    short getNextValue();

    boolean matches(SegmentValueIterator iterator);

    void encode(EncodeBuffer buffer, IntCache cache, SegmentValueIterator segmentValueIterator);

    void decode(DecodeBuffer buffer, IntCache cache);
}
