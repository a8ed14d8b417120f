package com.meldavex.rx.compressor.jdxpc;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the caches used to compress poly segments (poly point and poly line requests).
 * <p/>
 * The x and y coordinate values are stored in Move Toward Front caches of 8 entries, and the last points are kept
 * together with an index into them.
 */
public class PolySegmentCache {

    @NotNull
    public final IntCache polySegmentCacheX;

    @NotNull
    public final IntCache polySegmentCacheY;

    /**
     * the array of last x values
     */
    @NotNull
    public final short[] polySegmentLastX;

    /**
     * the array of last y values
     */
    @NotNull
    public final short polySegmentLastY[];
    public int polySegmentCacheIndex;

    public PolySegmentCache() {
        // Each IntCache uses the default initial block size of 6.
        polySegmentCacheX = new IntCache(8);
        polySegmentCacheY = new IntCache(8);
        // These hold two last points. polySegmentCacheIndex selects between them, and nothing here
        // bounds it.
        polySegmentLastX = new short[2];
        polySegmentLastY = new short[2];
        polySegmentCacheIndex = 0;
    }

    /**
     * private constructor to perform copy operation
     */
    private PolySegmentCache(@NotNull final IntCache cacheX, @NotNull final IntCache cacheY, @NotNull final short[] lastX, @NotNull final short[] lastY, final int index) {
        polySegmentCacheX = cacheX;
        polySegmentCacheY = cacheY;
        polySegmentLastX = Arrays.copyOf(lastX, lastX.length);
        polySegmentLastY = Arrays.copyOf(lastY, lastY.length);
        polySegmentCacheIndex = index;
    }

    public PolySegmentCache copy() {
        // The caches and arrays are copied, not shared, so changes to the copy leave this instance
        // untouched.
        return new PolySegmentCache(polySegmentCacheX.copy(), polySegmentCacheY.copy(), polySegmentLastX, polySegmentLastY, polySegmentCacheIndex);
    }

    @NotNull
    public IntCache getPolySegmentCacheX() {
        return polySegmentCacheX;
    }

    @NotNull
    public IntCache getPolySegmentCacheY() {
        return polySegmentCacheY;
    }

    /**
     * This returns the live array, so writes through it change this cache and its equals and
     * hashCode.
     */
    public short[] getPolySegmentLastX() {
        return polySegmentLastX;
    }

    public short[] getPolySegmentLastY() {
        return polySegmentLastY;
    }

    public int getPolySegmentCacheIndex() {
        return polySegmentCacheIndex;
    }

    public void setPolySegmentCacheIndex(final int polySegmentCacheIndex) {
        this.polySegmentCacheIndex = polySegmentCacheIndex;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PolySegmentCache that = (PolySegmentCache) o;

        return polySegmentCacheIndex == that.polySegmentCacheIndex
                && polySegmentCacheX.equals(that.polySegmentCacheX)
                && polySegmentCacheY.equals(that.polySegmentCacheY)
                && Arrays.equals(polySegmentLastX, that.polySegmentLastX)
                && Arrays.equals(polySegmentLastY, that.polySegmentLastY);

    }

    @Override
    public int hashCode() {
        int result = polySegmentCacheX.hashCode();
        result = 31 * result + polySegmentCacheY.hashCode();
        result = 31 * result + Arrays.hashCode(polySegmentLastX);
        result = 31 * result + Arrays.hashCode(polySegmentLastY);
        result = 31 * result + polySegmentCacheIndex;
        return result;
    }
}
