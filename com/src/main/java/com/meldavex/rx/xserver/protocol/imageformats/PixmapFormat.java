/*
 * Holds one pixmap format (depth, bits per pixel, scanline pad and scanline unit) and computes the
 * byte length of an image row from it. The public constructor runs every check before assigning
 * fields, so a bad combination throws IllegalArgumentException and no object is made. The
 * protected constructor assigns the four values as given, with no checks. Instances are immutable
 * and serialisable, and equality and hashing cover all four fields.
 */
package com.meldavex.rx.xserver.protocol.imageformats;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class PixmapFormat implements Serializable
{
    /**
     * Allowed bits-per-pixel values, checked by a linear scan in validateBitsPerPixel.
     */
    @NotNull private static final int[] validBitsPerPixel = new int[] {1, 4, 8, 16, 32};
    /**
     * Allowed scanline pads in bits, checked by validateScanlinePad.
     */
    @NotNull public static final int[] validScanlinePad = new int[] {8, 16, 32};

    private final short depth;
    private final short bitsPerPixel;
    private final short scanlinePad;
    /**
     * Unit, in bits, that a row's pixel bits are rounded up to before padding; see stride.
     */
    private final int scanlineUnit;


    /**
     * Checks run in this order: depth, bits-per-pixel table, pad table, pad versus bits per pixel,
     * then the 1-bpp bitmap match, so the first rule that fails sets the message. Example: depth
     * 24, bpp 32, pad 32 passes; depth 24, bpp 24 fails on the bits-per-pixel table.
     */
    public PixmapFormat(final int pDepth, final int pBitsPerPixel, final int pScanlinePad, final int bitmapScanlineUnit, final int bitmapScanlinePad)
    {
        validateDepth(pDepth, pBitsPerPixel);
        validateBitsPerPixel(pBitsPerPixel);
        validateScanlinePad(pScanlinePad);
        validateCompatibleSizes(pScanlinePad, pBitsPerPixel);
        validateBitmapFormat(pBitsPerPixel, pScanlinePad, bitmapScanlinePad);

        depth = (short)pDepth;
        bitsPerPixel = (short)pBitsPerPixel;
        scanlinePad = (short)pScanlinePad;

        // The scanline unit is the bits per pixel (at least 8), except when bits per pixel
        // is 1, then the scanline unit comes from the bitmapScanlineUnit.
        scanlineUnit = (pBitsPerPixel == 1) ? bitmapScanlineUnit : Math.max(8, pBitsPerPixel);
    }


    /**
     * Takes the scanline unit directly instead of deriving it and skips every validation, so
     * callers must supply a consistent set.
     */
    protected PixmapFormat(final int pDepth, final int pBitsPerPixel, final int pScanlinePad, final int pScanlineUnit)
    {
        depth = (short)pDepth;
        bitsPerPixel = (short)pBitsPerPixel;
        scanlinePad = (short)pScanlinePad;
        scanlineUnit = pScanlineUnit;
    }


    /**
     * Depth must not exceed bits per pixel, and depth 1 forces bits per pixel to be 1; depth 1
     * with bpp 8 is rejected even though 1 is less than 8.
     */
    private void validateDepth(final int pDepth, final int pBitsPerPixel)
    {
        if (pBitsPerPixel < pDepth)
        {
            throw new IllegalArgumentException("Depth may not exceed bits-per-pixel");
        }

        if ((pDepth == 1) && (pBitsPerPixel != 1))
        {
            throw new IllegalArgumentException("At depth 1, bits-per-pixel must also be 1");
        }
    }


    private void validateBitsPerPixel(final int pBitsPerPixel)
    {
        for (int validValue : validBitsPerPixel)
        {
            if (pBitsPerPixel == validValue)
            {
                return;
            }
        }

        throw new IllegalArgumentException("The bits-per-pixel value specified is invalid: " + pBitsPerPixel);
    }


    private void validateScanlinePad(final int pScanlinePad)
    {
        for (int validValue : validScanlinePad)
        {
            if (pScanlinePad == validValue)
            {
                return;
            }
        }

        throw new IllegalArgumentException("The scanline-pad value specified is invalid: " + pScanlinePad);
    }


    /**
     * The pad must hold at least one whole pixel, so bpp 32 is accepted only with pad 32, and bpp
     * 16 needs pad 16 or 32.
     */
    private void validateCompatibleSizes(final int pScanlinePad, final int pBitsPerPixel)
    {
        if (pScanlinePad < pBitsPerPixel)
        {
            throw new IllegalArgumentException(
                "The scanline-pad (" + pScanlinePad + ") cannot be smaller than the bits-per-pixel (" + pBitsPerPixel + ")");
        }
    }


    /**
     * Only 1-bpp formats are tied to the bitmap pad; at other bit depths bitmapScanlinePad is
     * ignored.
     */
    private void validateBitmapFormat(final int pBitsPerPixel, final int pScanlinePad, final int bitmapScanlinePad)
    {
        if (pBitsPerPixel == 1)
        {
            // The scanline pad needs to match the bitmap scanline pad
            if (pScanlinePad != bitmapScanlinePad)
            {
                throw new IllegalArgumentException(
                    "When bits-per-pixel == 1, scanlinePad (" + pScanlinePad + ") " +
                    "must match the defined bitmap-scanline-pad (" + bitmapScanlinePad + ")");
            }
        }
    }


    public short getDepth()
    {
        return depth;
    }


    public short getBitsPerPixel()
    {
        return bitsPerPixel;
    }


    public int getScanlineUnit()
    {
        return scanlineUnit;
    }


    public short getScanlinePad()
    {
        return scanlinePad;
    }


    // Bytes per line: pixels rounded up to whole scanline units, then padded to the scanline pad.
    public int stride(final int width)
    {
        // Ceiling division of pixel bits by the unit. Example: width 10, bpp 4, unit 8, pad 32
        // gives 40 bits and 5 units, so 40 total bits with 8 bits into the pad, padded to 64 bits,
        // which is 8 bytes.
        final int scanUnitsForPixels = (width * bitsPerPixel + scanlineUnit - 1) / scanlineUnit;
        final int totalBits = scanlineUnit * scanUnitsForPixels;
        final int bitsIntoPad = (totalBits) % scanlinePad;

        final int padBits;
        if (bitsIntoPad == 0)
        {
            padBits = totalBits;
        }
        else
        {
            padBits = totalBits + (scanlinePad - bitsIntoPad);
        }

        // With a pad from validScanlinePad the padded total is a multiple of 8, so the shift loses
        // nothing.
        return padBits >> 3;
    }


    @Override
    public String toString()
    {
        return "PixmapFormat{" + "depth=" + depth + ", bitsPerPixel=" + bitsPerPixel + ", scanlinePad=" + scanlinePad + '}';
    }


    /**
     * Default serialisation of the four final fields; the constructor checks do not run on objects
     * read back in.
     */
    private void writeObject(@NotNull final ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }


    private void readObject(@NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }


    /**
     * Requires the exact same class, so a subclass instance never equals a PixmapFormat that has
     * the same fields.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        final PixmapFormat that = (PixmapFormat)obj;

        return (bitsPerPixel == that.bitsPerPixel) &&
               (depth == that.depth) &&
               (scanlinePad == that.scanlinePad) &&
               (scanlineUnit == that.scanlineUnit);
    }


    @Override
    public int hashCode()
    {
        int result = (int)depth;
        result = 31 * result + (int)bitsPerPixel;
        result = 31 * result + (int)scanlinePad;
        result = 31 * result + scanlineUnit;
        return result;
    }
}
