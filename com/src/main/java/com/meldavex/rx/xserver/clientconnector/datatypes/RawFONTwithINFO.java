/*
 * Bundles a font's metrics with its property array: the minimum and maximum character bounds, the
 * character and byte ranges, the default character, draw direction, ascent, descent and a replies
 * hint. debugString writes every field to a ProtocolDebugBuilder under hyphenated labels, handing
 * the bounds to RawCHARINFO and the properties to RawFONTPROP.debugFontProperties. equals and
 * hashCode cover every instance field and compare the property array element by element. The count
 * nFontProps and the array are stored separately, and nothing here checks that they agree.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawFONTwithINFO implements Serializable {
    public final @NotNull RawCHARINFO minBounds;
    /**
     * Static, so the padding constants carry no per-instance state and take no part in equality,
     * hashing or Java serialization.
     */
    private static final @PAD8(4) int pad1 = 0;
    public final @NotNull RawCHARINFO maxBounds;
    private static final @PAD8(4) int pad2 = 0;
    public final @CARD16 @BLOCKSIZE(9) int minCharOrByte2;
    public final @CARD16 @BLOCKSIZE(9) int maxCharOrByte2;
    public final @CARD16 @BLOCKSIZE(9) int defaultChar;
    public final @CARD16 @BLOCKSIZE(8) int nFontProps;
    /**
     * Kept as a raw int; debugString turns it into a name with DrawDirection through the builder's
     * enumeration call.
     */
    public final @ENUM(DrawDirection.class) int drawDirection;
    public final @CARD8 byte minByte1;
    public final @CARD8 byte maxByte1;
    /**
     * Raw int shown through XBoolean in debugString, in the same way as drawDirection.
     */
    public final @ENUM(XBoolean.class) int allCharsExist;
    public final @INT16 @BLOCKSIZE(9) int fontAscent;
    public final @INT16 @BLOCKSIZE(9) int fontDescent;
    public final @CARD32 @BLOCKSIZE(4) int repliesHint;
    /**
     * The annotation names nFontProps as the element count. The constructor keeps the caller's
     * array reference itself, so later changes to that array show through this object.
     */
    public final @OBJECT_ARRAY("that.nFontProps") RawFONTPROP[] properties; 

    /**
     * Assigns each argument unchanged, with no range, null or length checks.
     */
    public RawFONTwithINFO(@NotNull final RawCHARINFO minBounds, @NotNull final RawCHARINFO maxBounds, final int minCharOrByte2, final int maxCharOrByte2, final int defaultChar, final int nFontProps, final int drawDirection, final byte minByte1, final byte maxByte1, final int allCharsExist, final int fontAscent, final int fontDescent, final int repliesHint, final RawFONTPROP[] properties) {
        this.minBounds = minBounds;
        this.maxBounds = maxBounds;
        this.minCharOrByte2 = minCharOrByte2;
        this.maxCharOrByte2 = maxCharOrByte2;
        this.defaultChar = defaultChar;
        this.nFontProps = nFontProps;
        this.drawDirection = drawDirection;
        this.minByte1 = minByte1;
        this.maxByte1 = maxByte1;
        this.allCharsExist = allCharsExist;
        this.fontAscent = fontAscent;
        this.fontDescent = fontDescent;
        this.repliesHint = repliesHint;
        this.properties = properties;
    }

    /**
     * Output follows the field declaration order and ends with the property list after its count.
     */
    public void debugString(@NotNull final ProtocolDebugBuilder t) {
        minBounds.debugString(t, "min-bounds");
        maxBounds.debugString(t, "max-bounds");
        t.decimal("min-char-or-byte2", minCharOrByte2);
        t.decimal("max-char-or-byte2", maxCharOrByte2);
        t.decimal("default-char", defaultChar);
        t.decimal("n-fontprops", nFontProps);
        t.<DrawDirection>enumeration("draw-direction", drawDirection, DrawDirection.class);
        t.decimal("min-byte1", minByte1);
        t.decimal("max-byte1", maxByte1);
        t.<XBoolean>enumeration("all-chars-exist", allCharsExist, XBoolean.class);
        t.decimal("font-ascent", fontAscent);
        t.decimal("font-descent", fontDescent);
        t.decimal("replies-hint", repliesHint);
        // Each property decides on its own whether its value prints as a number or as an atom.
        RawFONTPROP.debugFontProperties(t, properties);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final RawFONTwithINFO that = (RawFONTwithINFO) obj;

        // Primitive fields are compared first, then the two bounds through RawCHARINFO.equals, and
        // the arrays last.
        if (allCharsExist != that.allCharsExist) {
            return false;
        }
        if (defaultChar != that.defaultChar) {
            return false;
        }
        if (drawDirection != that.drawDirection) {
            return false;
        }
        if (fontAscent != that.fontAscent) {
            return false;
        }
        if (fontDescent != that.fontDescent) {
            return false;
        }
        if (maxByte1 != that.maxByte1) {
            return false;
        }
        if (maxCharOrByte2 != that.maxCharOrByte2) {
            return false;
        }
        if (minByte1 != that.minByte1) {
            return false;
        }
        if (minCharOrByte2 != that.minCharOrByte2) {
            return false;
        }
        if (nFontProps != that.nFontProps) {
            return false;
        }
        if (repliesHint != that.repliesHint) {
            return false;
        }
        if (!maxBounds.equals(that.maxBounds)) {
            return false;
        }
        if (!minBounds.equals(that.minBounds)) {
            return false;
        }
        // Arrays.equals treats two null arrays as equal and otherwise requires the same length and
        // pairwise-equal RawFONTPROP elements. Two separately built but identical property lists
        // therefore match.
        if (!Arrays.equals(properties, that.properties)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields as equals, multiplying by 31 at each step before adding the
        // next field.
        int result = minBounds.hashCode();
        result = 31 * result + maxBounds.hashCode();
        result = 31 * result + minCharOrByte2;
        result = 31 * result + maxCharOrByte2;
        result = 31 * result + defaultChar;
        result = 31 * result + nFontProps;
        result = 31 * result + drawDirection;
        result = 31 * result + (int) minByte1;
        result = 31 * result + (int) maxByte1;
        result = 31 * result + allCharsExist;
        result = 31 * result + fontAscent;
        result = 31 * result + fontDescent;
        result = 31 * result + repliesHint;
        // Arrays.hashCode hashes by content and gives 0 for null, which matches the element-wise
        // comparison in equals.
        result = 31 * result + Arrays.hashCode(properties);
        return result;
    }
}
