/*
 * Holds an immutable horizontal run. The copy constructor copies all three values, and equals
 * compares all three.
 */
package com.meldavex.rx.xserver.ddx.mi.spans;

import java.io.Serializable;

/**
 * One horizontal run of pixels: width pixels starting at (x, y).
 */
public final class Span implements Serializable {
    private final int x;
    private final int y;
    private final int width;

    public Span(final int x, final int y, final int width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public Span(final Span span) {
        this(span.x, span.y, span.width);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Span span = (Span) o;
        return x == span.x && y == span.y && width == span.width;
    }

    @Override
    public int hashCode() {
        // Example: Span(1, 2, 3) hashes to 31 * (31 * 1 + 2) + 3 = 1026.
        return 31 * (31 * x + y) + width;
    }

    @Override
    public String toString() {
        // Prints, for example, Span[1,2 w=3].
        return "Span[" + x + "," + y + " w=" + width + "]";
    }
}
