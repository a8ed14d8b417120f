/*
 * Contract for one way of coding a LISTofRawSEGMENT. matches says whether it applies, costToEncode
 * is compared in bits, and decode must read what encode wrote for the same length.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.compressor.jdxpc.DecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.EncodeBuffer;
import com.meldavex.rx.compressor.jdxpc.PolySegmentCache;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

public interface SegmentMacro {

    boolean matches(RawSEGMENT[] segments);

    void encode(EncodeBuffer buffer, PolySegmentCache cache, RawSEGMENT[] segments);

    RawSEGMENT[] decode(DecodeBuffer buffer, PolySegmentCache cache, int length);

    int costToEncode(PolySegmentCache cache, RawSEGMENT[] segments);

    int getHitCount();
}
