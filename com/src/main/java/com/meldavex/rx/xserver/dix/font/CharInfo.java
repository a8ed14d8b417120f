package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.pixmap.Pixmap1;
import com.meldavex.rx.xserver.ddx.javami.surface.BitSurfaceBuffer;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.RxaInternalImageFormats;
import com.meldavex.rx.xserver.protocol.Order;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Glyph metrics plus bitmap rows; indexedBits and bitsAsRegion are caches built from bits and left
 * out of equality.
 */
public class CharInfo implements Serializable {
    /*
     The following masks and definitions are for use with font packing.

     GLYPHPADBYTES tells how every glyph line is padded.
     */

    public static final int GLYPHPADOPTIONS = 4;    /* 1,2,4 or 8 */
    /**
     * NOT_1, NOT_3 and NOT_7 clear the low 1, 2 or 3 bits, rounding a byte count down to a
     * multiple of 2, 4 or 8.
     */
    private final static int NOT_1 = (~((2)-1));/* mask _TO_ byte boundary */
    private final static int NOT_3 = (~((4)-1));
    private final static int NOT_7 = (~((8)-1));

    /**
     * Bytes per glyph row rounded up to GLYPH_PAD_BYTES; 0 counts as 1. Width 10 with pad 4 gives
     * (2 + 3) & ~3 = 4. Since + binds tighter than >>, cases 2 and 8 also compute (width + 7) >> 3
     * first.
     */
    public static int padGlyphWidthBytes(int width) {
        switch (RxaInternalImageFormats.GLYPH_PAD_BYTES) {
            default:

				throw new RuntimeException("Invalid GLYPHPADBYTES value:" + RxaInternalImageFormats.GLYPH_PAD_BYTES);

            case 0:
			case 1:
                return ((((width) + 7) >> 3));
            case 2:
                return ((((width) + 7 >> 3) + 1) & NOT_1);
            case 4:
                return (((((width) + 7) >> 3) + 3) & NOT_3);
            case 8:
                return ((((width) + 7 >> 3) + 7) & NOT_7);
        }
    }

    public static CharInfo factory(XCharInfo xci) {
        // All glyphs with empty metrics share one instance.
        return xci.isEmpty()? EMPTY_CHAR_INFO: new CharInfo(xci);
    }

    public static @Nullable CharInfo clone (XCharInfo xCharInfo, CharInfo charInfo) {
        // The new glyph shares the source's bits array and cached region; nothing is copied.
        return xCharInfo.isEmpty()? EMPTY_CHAR_INFO: new CharInfo(xCharInfo, charInfo.bits, charInfo.bitsAsRegion);
    }

    @NotNull private static final String INVALID_GLYPHPADBYTES_VALUE = "Invalid GLYPHPADBYTES value:";

    @NotNull private final static byte[] EMPTY_BYTE_ARRAY = new byte[0];
    private final static CharInfo EMPTY_CHAR_INFO;

    static {
        // Static fields initialise in textual order, so EMPTY_BYTE_ARRAY is already set when this
        // constructor reads it.
        EMPTY_CHAR_INFO = new CharInfo(XCharInfo.EMPTY_CHARACTER);
    }

    private final XCharInfo bitmapMetrics;
    private byte[] bits;

    @OmitFromEqualsAndHashCode
    private byte[] indexedBits;

    @OmitFromEqualsAndHashCode
    @Nullable private Region bitsAsRegion;

    private CharInfo(XCharInfo bitmapMetrics) {
        this.bitmapMetrics = bitmapMetrics;
        this.bits = EMPTY_BYTE_ARRAY;
        resetRegion();
    }

    private CharInfo(XCharInfo bitmapMetrics, byte[] bits, @Nullable Region asRegion) {
        this.bitmapMetrics = bitmapMetrics;
        this.bits = bits;
        bitsAsRegion = asRegion;
    }

    /**
     * Must run whenever bits change, or the cached region and index no longer match the bitmap.
     */
    private void resetRegion() {
        bitsAsRegion = null;
        indexedBits = null;
    }

    public XCharInfo getBitmapMetrics() {
        return bitmapMetrics;
    }

    public byte[] getBits() {
        return bits;
    }

    /**
     * Built once and cached: one (row, column) byte pair per set pixel, bit 7 of each byte being
     * the leftmost column. A first row of 0x81 gives (0,0) and (0,7).
     */
    public byte[] getIndexedBits() {
        if (indexedBits==null) {
            // count the ON bits and allocate a (row, column) pair for each of them.
            int nBitsOn = 0;
            // Masking with 0xff stops sign extension; bitCount on a negative byte would count 24
            // extra bits.
            for(int i=0;i<bits.length;i++) nBitsOn += Integer.bitCount(bits[i] & 0xff);
            indexedBits = new byte[nBitsOn<<1];

            // now set that values in indexedBits
            int width = glyphWidthInPixels();
            int height = glyphHeightInPixels();
            // Row stride comes from array length over height, so padding bytes are included: 24
            // bytes over 6 rows is a stride of 4.
            int wBytes = (height == 0) ? 0 : bits.length/height;
            int counter=0;
            for(int row=0;row<height;row++) {
                int base = row*wBytes;
                // Only bytes that hold pixels are scanned, so padding bytes add no pairs; width 10
                // scans 2 bytes.
                int wEffBytes = (width + 7)>>3;
                for(int col=0;col<wEffBytes;col++) {
                    int index = col+base;
                    if (bits[index]!=0) {
                        int mask = 128;
                        for(int bi=0;bi<8;bi++){
                            if ((bits[index]&mask)!=0) {
                                indexedBits[counter++] = (byte) row;
                                // Column is bit index plus 8 times byte index, e.g. byte 1, bit 2
                                // gives column 10.
                                indexedBits[counter++] = (byte)(bi + (col << 3));
                            }
                            mask = mask >>> 1;
                        }
                    }

                }

            }

        }
        return indexedBits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CharInfo charInfo = (CharInfo) o;

        // Equality uses bitmap contents and metrics only, so cache state never affects it.
        if (!Arrays.equals(bits, charInfo.bits)) return false;
        return !(bitmapMetrics != null ? !bitmapMetrics.equals(charInfo.bitmapMetrics) : charInfo.bitmapMetrics != null);
    }

    @Override
    public int hashCode() {
        int result = bitmapMetrics != null ? bitmapMetrics.hashCode() : 0;
        result = 31 * result + (bits != null ? Arrays.hashCode(bits) : 0);
        return result;
    }

    /**
     * Built on first use and reused until resetRegion clears it.
     */
    public Region asRegion() {
        if (bitsAsRegion==null) {
            BitSurfaceBuffer surfaceBuffer = new BitSurfaceBuffer(RxaInternalImageFormats.instance, glyphWidthInPixels(), glyphHeightInPixels(), bits);
            bitsAsRegion = Pixmap1.convertToRegion(surfaceBuffer);
        }
        return bitsAsRegion;
    }

    /**
     * Returns {@code true} if the text represented by this glyph is read left to right.
     * @return {@code true} if the text represented by this glyph is read left to right.
     * Returns {@code false} otherwise.
     */
    public boolean isLeftToRight() {
        return bitmapMetrics.isLeftToRight();
    }

    /**
     * @return the number of pixels the glyph overhangs "behind" the (lower left or upper right) origin of a glyph envelope.
     */
    public int overhang() {
        // Left to right: how far a negative left bearing reaches left of the origin, so -2 gives 2
        // and any bearing of 0 or more gives 0. Right to left: a positive right bearing.
        return (isLeftToRight())?
                (Math.min(0, getBitmapMetrics().getLeftSideBearing())) * -1:
                Math.max(0, getBitmapMetrics().getRightSideBearing());
    }

    public int drawWidth() {
        // Width must cover both the ink and the advance plus overhang. Left bearing 1, glyph width
        // 6, advance 8: max(1 + 6, 8 + 0) = 8. The advance is taken as absolute, so a negative one
        // still counts.
        int requiredForCharAdvance = Math.abs(bitmapMetrics.getCharacterWidth())+overhang();
        return (isLeftToRight())?
                Math.max((Math.max(0, getBitmapMetrics().getLeftSideBearing())+glyphWidthInPixels()), requiredForCharAdvance):
                Math.max((glyphWidthInPixels()-Math.min(0, getBitmapMetrics().getRightSideBearing())), requiredForCharAdvance);
    }

    // Widths and sizes
    public int glyphWidthInPixels() {
        return bitmapMetrics.glyphWidthInPixels();
    }

    public int glyphHeightInPixels() {
        return bitmapMetrics.glyphHeightInPixels();
    }

    public int bytesForGlyph(int byteAlign) {
        return glyphHeightInPixels()*bytesPerRow(glyphWidthInPixels(), byteAlign);
    }

    // Single Glyph Operations

    public static int bytesPerRow(int nbits, int byteAlign) {
        // Image scanlines are aligned to byteAlign (1, 2, 4 or 8) boundarys.
        // Given the number of bits in each scanline, return the number of
        // bytes per scanline.
        switch (byteAlign) {
            // Rounds bits up to whole bytes aligned to byteAlign: 10 bits at align 4 gives (41 >>
            // 3) & ~3 = 4, at align 2 gives 3 & ~1 = 2. Unlike padGlyphWidthBytes, 0 is rejected.
            case 1:
                return (nbits + 7) >> 3;
            case 2:
                return ((nbits + 15) >> 3) & ~1;
            case 4:
                return ((nbits + 31) >> 3) & ~3;
            case 8:
                return ((nbits + 63) >> 3) & ~7;
            default:
                throw new IllegalStateException("illegal padding value:" + byteAlign);
        }
    }

    public void fontCharReshape(BitmapFormat bitmapFormat, CharInfo pDst) {
        // pDst's bits are rewritten in place, so its caches are cleared first.
        pDst.resetRegion();
        // copy the part of this glyph that lies within pDst's bounds into pDst's bitmap.
        byte[] newglyph = pDst.bits;
        int outwidth = pDst.glyphWidthInPixels();
        int outheight = pDst.glyphHeightInPixels();
        int outBytes = bytesPerRow(outwidth, bitmapFormat.getScanlinePad().getPadBytes());

        byte[] oldglyph = bits;
        int inwidth = glyphWidthInPixels();
        int inBytes = bytesPerRow(inwidth, bitmapFormat.getScanlinePad().getPadBytes());

        // Only the rows pDst's metrics cover are cleared; pDst.bits must hold at least outBytes *
        // outheight bytes.
        Arrays.fill(newglyph, 0, outBytes*outheight, (byte)0);

        int inLine = 0;
        int outLine = 0;

        // The copy covers only where both glyphs overlap, in baseline coordinates: rows from
        // -ascent to descent, columns from left to right bearing.
        int yMin = Math.max(-bitmapMetrics.getAscent(), -pDst.bitmapMetrics.getAscent());
        int yMax = Math.min(bitmapMetrics.getDescent(), pDst.bitmapMetrics.getDescent());

        int xMin = Math.max(bitmapMetrics.getLeftSideBearing(), pDst.bitmapMetrics.getLeftSideBearing());
        int xMax = Math.min(bitmapMetrics.getRightSideBearing(), pDst.bitmapMetrics.getRightSideBearing());

        // Row index is y + ascent in each glyph. Source ascent 10 and target ascent 8 give yMin
        // -8, so the source starts at row 2 and the target at row 0.
        inLine += (yMin+bitmapMetrics.getAscent()) * inBytes;
        outLine += (yMin+pDst.bitmapMetrics.getAscent()) * outBytes;

        // With MSBFirst, pixel 0 of a byte is bit 7; otherwise it is bit 0.
        if (bitmapFormat.getBitOrder()== Order.MSBFirst) {
            for (int y = yMin; y < yMax; y++) {
                for (int x = xMin; x < xMax; x++) {
                    // x is turned into a column relative to each glyph's own left bearing.
                    if (isBitOnMSB(x-bitmapMetrics.getLeftSideBearing(), oldglyph, inLine))
                        setBitMSB(x-pDst.bitmapMetrics.getLeftSideBearing(), newglyph, outLine);
                }
                inLine += inBytes;
                outLine += outBytes;
            }
        }
        else {
            for (int y = yMin; y < yMax; y++) {
                for (int x = xMin; x < xMax; x++) {
                    if (isBitOnLSB(x-bitmapMetrics.getLeftSideBearing(), oldglyph, inLine))
                        setBitLSB(x-pDst.bitmapMetrics.getLeftSideBearing(), newglyph, outLine);
                }
                inLine += inBytes;
                outLine += outBytes;
            }
        }
    }

    private boolean isBitOnMSB(int x, byte[] line, int offset) {
        return (line[offset+(x >> 3)] & (1 << (7 - (x % 8)))) != 0;
    }

    private void setBitMSB(int x, byte[] line, int offset) {
        line[offset+(x >> 3)] |= (1 << (7 - (x % 8)));
    }

    private boolean isBitOnLSB(int x, byte[] line, int offset) {
        return (line[offset+(x >> 3)] & (1 << (x % 8))) != 0;
    }

    private void setBitLSB(int x, byte[] line, int offset) {
        line[offset+(x >> 3)] |= (1 << (x % 8));
    }

    /**
     * Indexed by pixel position within a byte: the msb table for MSBFirst, the lsb table
     * otherwise.
     */
    public static final byte ink_mask_msb[] = {
            (byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10,
            (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01
    };                                  /* 8 */

    public static final byte ink_mask_lsb[] = {
            (byte) 0x01, (byte) 0x02, (byte) 0x04, (byte) 0x08,
            (byte) 0x10, (byte) 0x20, (byte) 0x40, (byte) 0x80
    };                                  /* 8 */

    /**
     * Returns the tight box around the set pixels, keeping advance and attributes.
     */
    public XCharInfo getInkMetrics(BitmapFormat bitmapFormat) {
        int characterWidth = getBitmapMetrics().getCharacterWidth();
        int attributes = getBitmapMetrics().getAttributes();

        // Calculate each of the parameters from the glyph.
        Integer ascentOrNull = calculateAscent(bitmapFormat);

        // If no ink bits found, return zero width.

        if (ascentOrNull==null) {
            // No ink: a zero-width box at the left bearing with zero ascent and descent. The
            // ascent is computed first because the other three calculations throw on a blank
            // glyph.
            int leftBearing = getBitmapMetrics().getLeftSideBearing();
            return XCharInfo.factory(leftBearing, leftBearing, characterWidth, 0, 0, attributes);
        }


        int descent = calculateDescent(bitmapFormat);

        int leftSideBearing = calculateLSB(bitmapFormat);
        int rightSideBearing = calculateRSB(bitmapFormat);

        return XCharInfo.factory(leftSideBearing, rightSideBearing, characterWidth, ascentOrNull.intValue(), descent, attributes);
    }

    /**
     * This function calculates the ascent (top) of the glyph
     * in units of scanlines (rows).
     *
     * @param bitmapFormat font packing specs
     * @return the calculated ascent of the given glyph, or null if no ink bit is set.
     */
    private @Nullable Integer calculateAscent(BitmapFormat bitmapFormat) {
        // calculate with respect to baseline.
        int iascent = getBitmapMetrics().getAscent();
        // Scans rows top-down; the first row with a nonzero byte fixes the ascent. Bytes are
        // tested whole, so a set padding bit inside the last data byte counts as ink.
        int idescent = getBitmapMetrics().getDescent();
        int bitWidth = glyphWidthInPixels();
        int byteWidth = glyphWidthInBytes();
        int paddedByteWidth = bytesPerRow(bitWidth, bitmapFormat.getScanlinePad().getPadBytes());
        // span is the padding bytes at the end of each row, skipped after each row's data bytes.
        int span = paddedByteWidth - byteWidth;

        int p = 0;

        // Search for an occupied pixel with respect to the baseline
        int vpos = idescent + iascent;
        while (--vpos >= 0) {
            int hpos = byteWidth;
            while (--hpos >= 0) {
                if (bits[ p++ ]!=0) {
                    // vpos counts down from height - 1, so with ascent 10 and descent 2 ink in the
                    // top row gives 11 - 2 + 1 = 10, and ink in row 3 gives 7.
                    return vpos - idescent + 1;
                }
            }
            p += span;
        }

        return null;
    }

    /**
     * This function is similar in structure to calculateAscent.  It is called
     * only if there is at least one ink bit found.
     *
     * @param bitmapFormat formatting of glyph (including byteorder)
     * @return The calculated descent of the given glyph bitmap.
     */
    private int calculateDescent(BitmapFormat bitmapFormat) {
// calculate with respect to bottom row.
        int iascent = getBitmapMetrics().getAscent();
        int idescent = getBitmapMetrics().getDescent();
        int bitWidth = glyphWidthInPixels();
        int byteWidth = glyphWidthInBytes();
        int paddedByteWidth = bytesPerRow(bitWidth, bitmapFormat.getScanlinePad().getPadBytes());
        int span = paddedByteWidth - byteWidth;

        // Advance to the bottom row.
        int p = paddedByteWidth * (iascent + idescent - 1) + byteWidth;

        // Search for an occupied pixel with respect to the baseline
        int vpos = idescent + iascent;
        // p starts just past the last data byte of the bottom row and moves backward; here vpos is
        // the row index from the top.
        while (--vpos >= 0) {
            int hpos = byteWidth;
            while (--hpos >= 0) {
                // Bottom row (vpos 11) with ascent 10 gives a descent of 11 - 10 + 1 = 2.
                if (bits[ --p ] != 0)
                    return vpos - iascent + 1;
            }
            // Steps back over the padding bytes of the row above.
            p -= span;
        }
        throw new IllegalStateException("calculateDescent() found all character bits empty");
    }


    private int calculateLSB(BitmapFormat bitmapFormat) {
        int leftBearing = getBitmapMetrics().getLeftSideBearing();
        int iascent = getBitmapMetrics().getAscent();
        int idescent = getBitmapMetrics().getDescent();
        int bitWidth = glyphWidthInPixels();
        int byteWidth = glyphWidthInBytes();
        int paddedByteWidth = bytesPerRow(bitWidth, bitmapFormat.getScanlinePad().getPadBytes());

        byte[] inkMask;
        if (bitmapFormat.getBitOrder()== Order.MSBFirst) {
            inkMask = ink_mask_msb;
        }
        else {
            inkMask = ink_mask_lsb;
        }

        // Each byte column is ORed over all rows, and the first nonzero column holds the leftmost
        // ink.
        int bmax = 8;
        int hpos;       // Horizontal position spanning across bytes of glyph
        for (hpos = 0; hpos < byteWidth; hpos++) {
// Calculate the total impact of all horizontal lines
            byte charbits = 0;   // set 'ON' bits caused by ink bits

            // Loop down the vertical dimension
            int p = hpos;
            int vpos = idescent + iascent;
            while (--vpos >= 0) {
                charbits |= bits[ p ];
                p += paddedByteWidth;
            }

            // If an ink bit was found ...
            if (charbits!=0) {
                // In the last byte only pixels inside the width count: width 10 leaves 2 bits.
                if (hpos == byteWidth - 1)
                    bmax = bitWidth - (hpos << 3);

                // Find the starting bit position; add value to LB
                int pi=0;
                int bpos = bmax;
                while (--bpos >= 0) {
                    if ((charbits & inkMask[pi++])!=0) {
                        // Left bearing plus 8 times byte index plus bit index: ink at bit 1 of
                        // byte 1 with left bearing 0 gives 9.
                        return leftBearing + (hpos << 3) + bmax - bpos - 1;
                    }
                }
            }
        }
        throw new IllegalStateException("calculateLSB() found all character bits empty");
    }

    private int calculateRSB(BitmapFormat bitmapFormat) {
        int leftBearing = getBitmapMetrics().getLeftSideBearing();
        int iascent = getBitmapMetrics().getAscent();
        int idescent = getBitmapMetrics().getDescent();
        int bitWidth = glyphWidthInPixels();
        int byteWidth = glyphWidthInBytes();
        int paddedByteWidth = bytesPerRow(bitWidth, bitmapFormat.getScanlinePad().getPadBytes());

        byte[] inkMask;
        if (bitmapFormat.getBitOrder()== Order.MSBFirst) {
            inkMask = ink_mask_msb;
        }
        else {
            inkMask = ink_mask_lsb;
        }


// Determine the ink bits that provide the maximum right bearing value
        int bmax = bitWidth - ((byteWidth-1) << 3);
        // Scans byte columns right to left; the last byte first, limited to its used bits (width
        // 10 gives 2).
        int hpos = byteWidth;       // Horizontal position spanning across bytes of this glyph
        while (--hpos >= 0) {
// Calculate the total impact of all horizontal lines
            byte charbits = 0;   // set 'ON' bits caused by ink bits

            // Loop down the vertical dimension
            int p = hpos;
            int vpos = idescent + iascent;
            while (--vpos >= 0) {
                charbits |= bits[ p ];
                p += paddedByteWidth;
            }

            // If an ink bit was found ...
            if (charbits != 0) {
                // Find the rightmost bit in the byte
                int pi = bmax;
                int bpos = bmax;
                while (--bpos >= 0) {
                    --pi;
                    // Returns one past the rightmost ink pixel, so ink at bit 1 of byte 1 with
                    // left bearing 0 gives 10.
                    if ((charbits & inkMask[pi]) != 0)
                        return leftBearing + (hpos << 3) + bpos + 1;
                }
            }
            // Every byte to the left of the last is full, so all 8 bits count.
            bmax = 8;
        }
        throw new IllegalStateException("calculateRSB() found all character bits empty");
    }

    /**
     * Same result as padGlyphWidthBytes for this glyph's pixel width.
     */
    public int glyphWidthBytesPadded() {
        switch (RxaInternalImageFormats.GLYPH_PAD_BYTES) {
            case 0:
            case 1:
                return glyphWidthInBytes();
            case 2:
                return ((glyphWidthInBytes() + 1) & NOT_1);
            case 4:
                return ((glyphWidthInBytes() + 3) & NOT_3);
            case 8:
                return ((glyphWidthInBytes() + 7) & NOT_7);
            default:
                throw new RuntimeException("Invalid GLYPHPADBYTES value:" + RxaInternalImageFormats.GLYPH_PAD_BYTES);
        }
    }


    public int glyphWidthInBytes() {
        return (glyphWidthInPixels()+7)>>3;
    }

    public void setBits(byte[] bits) {
        // The array is stored as given, not copied; an empty array is swapped for the shared empty
        // one, and the caches are cleared.
        this.bits = (bits.length==0)? EMPTY_BYTE_ARRAY:bits;
        resetRegion();
    }


}
