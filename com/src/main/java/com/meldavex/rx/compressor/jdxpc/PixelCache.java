package com.meldavex.rx.compressor.jdxpc;

/**
 * Move Toward Front (MTF) cache for pixel values
 */
public class PixelCache extends MoveTowardFrontCache<Integer> {

    /**
     * Inserts never grow the list past 3 entries, so this limit of 7 is not reached.
     */
    private final static int MAX_SIZE = 7;

    /**
     * constructor - simply invokes super with PixelCache.MAX_SIZE
     */
    PixelCache() {
        super(MAX_SIZE);
    }

    /**
     * convert an integer to a pixel by simply returning the int
     *
     * @param value the integer value to convert to a pixel
     * @return the converted pixel
     */
    @Override
    public Integer intToE(final int value) {
        // Pixels are stored as their int values unchanged.
        return value;
    }

    /**
     * convert a pixel to an integer
     *
     * @param value the pixel value to convert to an integer
     * @return the converted int
     */
    @Override
    protected int eToInt(final Integer value) {
        return value;
    }
}
