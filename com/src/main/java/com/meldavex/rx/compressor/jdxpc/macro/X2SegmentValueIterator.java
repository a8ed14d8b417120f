/*
 * Yields each segment's to.x in array order, so the ending x values form one sequence.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

public class X2SegmentValueIterator extends SegmentValueIterator {

    public X2SegmentValueIterator(RawSEGMENT[] segments) {
        super(segments);
    }

    @Override
    public short next() {
        return segments[index++].to.x;
    }
}
