/*
 * Yields each segment's to.y in array order, so the ending y values form one sequence.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

public class Y2SegmentValueIterator extends SegmentValueIterator {

    public Y2SegmentValueIterator(RawSEGMENT[] segments) {
        super(segments);
    }

    @Override
    public short next() {
        return segments[index++].to.y;
    }
}
