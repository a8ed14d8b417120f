/*
 * Static helpers that rewrite glyph bitmap bytes in place to another bit order or byte order, or
 * copy a glyph to a different row padding. Each touches only the first nbytes bytes or the one
 * glyph it is given.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap;

import com.meldavex.rx.xserver.dix.font.CharInfo;

/**
 * Byte, bit and padding conversions for glyph bitmaps read from font files.
 */
public final class UtilBitmap {

    private UtilBitmap() {
        // only contains statics
    }

    /**
     * Reverses the order of the bits in each of the first nbytes bytes.
     */
    public static void bitOrderInvert(final byte[] buf, final int nbytes) {
        for (int i = 0; i < nbytes; i++) {
            // Integer.reverse moves the byte's eight bits to the top of the int, and >>> 24 brings
            // them back down. For example, 0x01 becomes 0x80.
            buf[i] = (byte) (Integer.reverse(buf[i] & 0xFF) >>> 24);
        }
    }

    /**
     * Swaps the two bytes of each 16-bit unit in the first nbytes bytes.
     */
    public static void twoByteSwap(final byte[] buf, final int nbytes) {
        // A trailing odd byte is left unchanged.
        for (int i = 0; i + 1 < nbytes; i += 2) {
            final byte c = buf[i];
            buf[i] = buf[i + 1];
            buf[i + 1] = c;
        }
    }

    /**
     * Reverses the four bytes of each 32-bit unit in the first nbytes bytes.
     */
    public static void fourByteSwap(final byte[] buf, final int nbytes) {
        // Up to three trailing bytes that do not fill a 32-bit unit are left unchanged.
        for (int i = 0; i + 3 < nbytes; i += 4) {
            byte c = buf[i];
            buf[i] = buf[i + 3];
            buf[i + 3] = c;
            c = buf[i + 1];
            buf[i + 1] = buf[i + 2];
            buf[i + 2] = c;
        }
    }

    /**
     * Copies one glyph of width by height pixels from rows padded to srcPad bytes to rows padded
     * to dstPad bytes, filling new padding with zeros.
     *
     * @return the number of bytes written to dst
     */
    public static int repadBitmap(final byte[] src, final byte[] dst, int srcOffset, int dstOffset,
                                  final int srcPad, final int dstPad, final int width, final int height) {
        final int srcWidthBytes = CharInfo.bytesPerRow(width, srcPad);
        final int dstWidthBytes = CharInfo.bytesPerRow(width, dstPad);
        // Copies only the shorter row width. Extra source padding is skipped through
        // srcWidthBytes, and any wider destination tail is zeroed by the inner loop.
        final int copyBytes = Math.min(srcWidthBytes, dstWidthBytes);

        for (int row = 0; row < height; row++) {
            System.arraycopy(src, srcOffset, dst, dstOffset, copyBytes);
            for (int col = copyBytes; col < dstWidthBytes; col++) {
                dst[dstOffset + col] = 0;
            }
            srcOffset += srcWidthBytes;
            dstOffset += dstWidthBytes;
        }
        // The offsets are local copies, so the caller must advance its own destination offset by
        // this value to place the next glyph.
        return dstWidthBytes * height;
    }
}
