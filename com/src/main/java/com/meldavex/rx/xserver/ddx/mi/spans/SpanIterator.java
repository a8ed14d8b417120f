/*
 * Cursor over horizontal spans: read the current span while it is valid, advance, rewind, or ask
 * for the total count.
 */
package com.meldavex.rx.xserver.ddx.mi.spans;

public interface SpanIterator {
    int getX();

    int getY();

    int getWidth();

    boolean isCurrentSpanValid();

    void advanceToNextSpan();

    void rewind();

    int getCount();
}
