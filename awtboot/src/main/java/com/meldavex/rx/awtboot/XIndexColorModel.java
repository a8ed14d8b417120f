/*
 * An IndexColorModel that snapshots its palette as ARGB ints at construction and compares and
 * hashes by that snapshot plus the map size. Colour-to-index lookup first tries a small cache of
 * recent results, then an exact palette match that prefers entries whose mirror index holds the
 * inverted colour, and finally the nearest colour by squared RGB distance. The component overload
 * packs its values into ARGB and delegates to the int overload, and myInstallPixel writes the
 * chosen index into a one-element array of the transfer type.
 */
package com.meldavex.rx.awtboot;

import com.meldavex.rx.awtboot.dependencies.ISampleModelHelper;

import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.SampleModel;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * An IndexColorModel with value-based equals/hashCode.
 */
public class XIndexColorModel extends IndexColorModel {
    /**
     * The cache holds 20 pairs: each even slot stores the bitwise complement of a pixel index, and
     * each odd slot stores the ARGB value that was looked up.
     */
    private static final int CACHE_SIZE = 40;

    /**
     * Storing ~index makes index 0 nonzero, so 0 can mark an empty slot; newest pairs sit at the
     * end, and only the synchronized lookup changes the cache.
     */
    @OmitFromEqualsAndHashCode
    private final int[] lookupCache = new int[CACHE_SIZE];

    private final int mapSize;

    /**
     * Holds the palette as ARGB ints from getRGBs, one entry per map index.
     */
    private final int[] rgb;

    @OmitFromEqualsAndHashCode
    private final ISampleModelHelper sampleModelHelper;

    /**
     * Constructs a display-local color model.
     * @param bits The number of bits each entry in the map requires.
     * @param size The number of entries in the array to be supplied.
     * @param reds The red-intensity array
     * @param greens The green-intensity array
     * @param blues The blue-intensity array
     * @param sampleModelHelper A target-specific helper which helps with factory operations on SampleModel
     */
    public XIndexColorModel(final int bits,
                            final int size,
                            final byte[] reds,
                            final byte[] greens,
                            final byte[] blues,
                            final ISampleModelHelper sampleModelHelper) {
        // The superclass has to build the palette first, because mapSize and the ARGB snapshot are
        // both read back from it.
        super(bits, size, reds, greens, blues);
        this.sampleModelHelper = sampleModelHelper;
        this.mapSize = getMapSize();
        rgb = new int[mapSize];
        getRGBs(rgb);
    }

    @Override
    public SampleModel createCompatibleSampleModel(final int w, final int h) {
        return sampleModelHelper.getIndexedSampleModel(w, h, pixel_bits);
    }

    /**
     * Checks identity, then the same runtime class, then IndexColorModel's own equality, and then
     * compares the map size and the ARGB snapshot.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        final XIndexColorModel that = (XIndexColorModel) obj;

        //
        // Do not include the lookupCache.
        //
        return mapSize == that.mapSize &&
                Arrays.equals(this.rgb, that.rgb);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mapSize;
        result = 31 * result + Arrays.hashCode(rgb);
        //
        // Do not include the lookupCache.
        //
        return result;
    }

    /**
     * Each component is assumed to lie in 0..255, since larger values spill into the neighbouring
     * channel; without alpha the colour is forced opaque, so components (10,20,30) become
     * 0xFF0A141E.
     */
    @Nullable
    @Override
    public Object getDataElements(final int[] components, final int offset, final Object pixel) {
        int rgb = (components[offset] << 16) | (components[offset + 1] << 8) | components[offset + 2];

        if (hasAlpha()) {
            rgb |= (components[offset + 3] << 24);
        } else {
            rgb |= 0xFF000000;
        }

        return getDataElements(rgb, pixel);
    }

    @Nullable
    @Override
    synchronized public Object getDataElements(final int rgb, final Object pixel) {
        int pix = 0;
        final int red = (rgb >> 16) & 0xFF;
        final int green = (rgb >> 8) & 0xFF;
        final int blue = rgb & 0xFF;

        // Walks the cache from the newest pair backwards and stops at the first empty slot,
        // because slots fill from the end; a match on the full ARGB value returns the stored
        // complement flipped back into an index.
        for (int i = (CACHE_SIZE - 2); i >= 0; i -= 2) {
            pix = lookupCache[i];
            if (pix == 0) {
                break;
            }
            if (rgb == lookupCache[i + 1]) {
                return myInstallPixel(pixel, ~pix);
            }
        }

        // Flips the RGB bits but keeps alpha; i ^ (mapSize-1) is the mirror index, so with a map
        // of 256 entries, index 3 mirrors to 252.
        final int invertedRGB = rgb ^ 0x00FFFFFF;
        // assumes mapSize is a power of 2...
        int xorPixelFactor = mapSize - 1;
        // Starts at the largest int so that any real distance is smaller; a value of 0 later
        // signals that an exact match was found.
        int smallestError = 0x7FFFFFFF;
        final int[] lut = this.rgb;
        // Scans downwards, so the lowest matching index wins unless a match's mirror entry holds
        // the inverted colour, which stops the scan; entries equal to 0 never match.
        for (int i = mapSize - 1; i >= 0; i--) {
            int lutRGB = lut[i];
            if (lutRGB == rgb && lutRGB != 0) {
                pix = i;
                smallestError = 0;
                lutRGB = lut[i ^ xorPixelFactor];
                //
                // If inverse is also in the map, choose it
                // to avoid color anomalies with black and white color
                // maps.
                //
                if (lutRGB == invertedRGB && lutRGB != 0) {
                    break;
                }
            }
        }

        //
        // Gets the closest match, maintaining ties in the original order
        //
        if (smallestError != 0) {
            // Sums the squared red, green and blue differences, leaving alpha out, and exits early
            // once the partial sum is already no better; the strict comparison keeps the earliest
            // index on ties. For example, (10,20,30) against an entry of (12,18,30) gives 4+4+0=8.
            for (int i = 0; i < mapSize; i++) {
                final int lutRGB = lut[i];
                if (lutRGB != 0) {
                    int tmp = ((lutRGB >> 16) & 0xFF) - red;
                    int currentError = tmp * tmp;
                    if (currentError < smallestError) {
                        tmp = ((lutRGB >> 8) & 0xFF) - green;
                        currentError += tmp * tmp;
                        if (currentError < smallestError) {
                            tmp = (lutRGB & 0xFF) - blue;
                            currentError += tmp * tmp;
                            if (currentError < smallestError) {
                                pix = i;
                                smallestError = currentError;
                            }
                        }
                    }
                }
            }
        }
        // Drops the oldest pair by shifting the rest left one pair, then appends the new result at
        // the end.
        System.arraycopy(lookupCache, 2, lookupCache, 0, CACHE_SIZE - 2);
        lookupCache[CACHE_SIZE - 1] = rgb;
        lookupCache[CACHE_SIZE - 2] = ~pix;

        return myInstallPixel(pixel, pix);
    }

    /**
     * Reuses the caller's array, which must match the transfer type, or creates a one-element
     * array, and narrows the index to byte or short as needed; any other transfer type throws.
     */
    private Object myInstallPixel(Object pixel, final int pix) {

        switch (transferType) {
            case DataBuffer.TYPE_BYTE: {
                final byte[] byteObj;
                if (pixel == null) {
                    pixel = byteObj = new byte[1];
                } else {
                    byteObj = (byte[]) pixel;
                }
                byteObj[0] = (byte) pix;
                break;
            }
            case DataBuffer.TYPE_USHORT: {
                final short[] shortObj;
                if (pixel == null) {
                    pixel = shortObj = new short[1];
                } else {
                    shortObj = (short[]) pixel;
                }

                shortObj[0] = (short) pix;
                break;
            }
            case DataBuffer.TYPE_INT: {
                final int[] intObj;
                if (pixel == null) {
                    pixel = intObj = new int[1];
                } else {
                    intObj = (int[]) pixel;
                }
                intObj[0] = pix;
                break;
            }
            default: {
                throw new UnsupportedOperationException("This method has not been implemented for transferType "
                        + transferType);
            }
        }

        return pixel;
    }
}
