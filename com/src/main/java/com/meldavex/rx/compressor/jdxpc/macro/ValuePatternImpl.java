/*
 * Base for ValuePattern implementations whose encode and decode do nothing. Subclasses override
 * them only when they write or read something.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.compressor.jdxpc.DecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.EncodeBuffer;
import com.meldavex.rx.compressor.jdxpc.IntCache;

public abstract class ValuePatternImpl implements ValuePattern {

    public ValuePatternImpl() {
    }

    @Override
    public void encode(EncodeBuffer encodeBuffer, IntCache cache, SegmentValueIterator segmentValueIterator) {
        // no-op by default
    }

    @Override
    public void decode(DecodeBuffer decodeBuffer, IntCache cache) {
        // no-op by default
    }
}
