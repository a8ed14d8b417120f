/*
 * Yields each segment's from.x in array order, so the starting x values form one sequence.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

public class X1SegmentValueIterator extends SegmentValueIterator {

    public X1SegmentValueIterator(RawSEGMENT[] segments) {
        super(segments);
    }

    @Override
    public short next() {
        return segments[index++].from.x;
    }
}
