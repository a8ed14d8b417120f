/*
 * Yields each segment's from.y in array order, so the starting y values form one sequence.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

public class Y1SegmentValueIterator extends SegmentValueIterator {

    public Y1SegmentValueIterator(RawSEGMENT[] segments) {
        super(segments);
    }

    @Override
    public short next() {
        return segments[index++].from.y;
    }
}
