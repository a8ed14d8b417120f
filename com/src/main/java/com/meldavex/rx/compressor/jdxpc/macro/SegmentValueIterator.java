/*
 * Cursor over a segment array that subclasses tie to one coordinate. next reads segments[index++]
 * without a bounds check, so reading past size throws ArrayIndexOutOfBoundsException. rewind
 * allows another pass.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

public abstract class SegmentValueIterator {

    protected final RawSEGMENT[] segments;
    protected int index;

    protected SegmentValueIterator(RawSEGMENT[] segments) {
        this.segments = segments;
        index = 0;
    }

    public void rewind() {
        index = 0;
    }

    public int size() {
        return segments.length;
    }

    public boolean hasNext() {
        return index < segments.length;
    }

    public abstract short next();
}
