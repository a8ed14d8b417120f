package com.meldavex.rx.awtboot;

/**
 * Represents data regarding color bands within a ColorModel
 */
public final class ColorBandData {
    /** The array of red info for the color model */
    public final byte[] reds;

    /** The array of green info for the color model */
    public final byte[] greens;

    /** The array of blue info for the color model */
    public final byte[] blues;

    /**
     * Creates a band data object from the desired red, green, and blue counts.
     * @param nReds The number of red values supported
     * @param nGreens The number of green values supported
     * @param nBlues The number of blue values supported
     */
    public ColorBandData(final int nReds, final int nGreens, final int nBlues) {
        super();
        // The arrays start zero-filled. Only the references are final, so callers fill the
        // contents in place.
        reds = new byte[nReds];
        greens = new byte[nGreens];
        blues = new byte[nBlues];
    }
}
