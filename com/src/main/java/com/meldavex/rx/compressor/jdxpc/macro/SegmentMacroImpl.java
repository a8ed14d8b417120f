/*
 * Base for segment macros that prices an encoding by trial. costToEncode runs encode into a fresh
 * EncodeBuffer against cache.copy(), not the caller's cache, and returns the bit length written.
 * hitCount starts at zero.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.compressor.jdxpc.EncodeBuffer;
import com.meldavex.rx.compressor.jdxpc.PolySegmentCache;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

public abstract class SegmentMacroImpl implements SegmentMacro {

    protected int hitCount;

    public SegmentMacroImpl() {
        hitCount = 0;
    }

    @Override
    public int costToEncode(PolySegmentCache cache, RawSEGMENT[] segments) {
        EncodeBuffer buffer = new EncodeBuffer();
        PolySegmentCache cacheCopy = cache.copy();
        encode(buffer, cacheCopy, segments);
		return buffer.getDataLengthInBits();
    }

    @Override
    public final int getHitCount() {
        return hitCount;
    }
}
