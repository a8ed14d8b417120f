/*
 * Immutable value object carrying the x and y resolution and point size used to fill open fields
 * of a scalable font name. Equality and hashing cover all three numbers, so two resolutions with
 * the same values are interchangeable as map keys.
 */
package com.meldavex.rx.xserver.dix.font;

import java.io.Serializable;

/**
 * The resolution, in dots per inch, and the point size, in decipoints, that complete a scalable
 * font name when the name leaves them open.
 */
public final class FontResolution implements Serializable {
    /**
     * 75 dpi on both axes at 12 points.
     */
    public static final FontResolution DEFAULT = new FontResolution(75, 75, 120);

    private final int xResolution;
    private final int yResolution;
    private final int pointSize;

    /**
     * No range check: zero or negative values are stored as given.
     */
    public FontResolution(final int xResolution, final int yResolution, final int pointSize) {
        this.xResolution = xResolution;
        this.yResolution = yResolution;
        this.pointSize = pointSize;
    }

    public int getxResolution() {
        return xResolution;
    }

    public int getyResolution() {
        return yResolution;
    }

    public int getPointSize() {
        return pointSize;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final FontResolution that = (FontResolution) o;
        return xResolution == that.xResolution && yResolution == that.yResolution && pointSize == that.pointSize;
    }

    @Override
    public int hashCode() {
        // Combines the three fields in a fixed order, so 75x100 and 100x75 at the same size hash
        // differently.
        return 31 * (31 * xResolution + yResolution) + pointSize;
    }

    @Override
    public String toString() {
        return xResolution + "x" + yResolution + " dpi, " + pointSize + " decipoints";
    }
}
