/*
 * Holds one item of a 32-bit glyph list: a RawGLYPHELT header carrying dx, dy and a length,
 * followed by either a glyphset reference or an array of CARD32 glyph ids. Which body is present
 * is chosen by the two @IF conditions on elt.length. The IRawGlyphItem accessors let callers read
 * either form. Callers check isGlyphSet before calling getGlyphable or the glyph accessors.
 * sizeInBytes reports the bytes the item occupies.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.IRawVariableLength;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Defines the glyph-drawing commands for the CompositeGlyphs32 request.
 *
 */
@SuppressWarnings({"PublicField", "UtilityClass", "FeatureEnvy", "MagicNumber"})
@DataTypeProtocol
public class RawGLYPHITEM32 implements IRawVariableLength, IRawGlyphItem {

    // ##################################################
    // ## FIELDS
    // ##################################################

    public final RawGLYPHELT elt;

    // Present only when elt.length equals the marker, so the body is one glyphset reference;
    // isGlyphSet tests xid for null, so xid should be set exactly in that case.
    @IF("that.elt.length == RawGLYPHELT.GLYPHABLE_MARKER")
    public final RawGLYPHSET xid;

    // Otherwise elt.length is the glyph count and this many CARD32 values follow, for example
    // length 3 gives 12 bytes.
    @IF("that.elt.length != RawGLYPHELT.GLYPHABLE_MARKER")
    @OBJECT_ARRAY(value = "that.elt.length", rawType = WireTypeEnum.CARD32)
    public final int[] glyphs;


    // ##################################################
    // ## CONSTRUCTOR
    // ##################################################

    public RawGLYPHITEM32(RawGLYPHELT elt, RawGLYPHSET xid, int[] glyphs) {
        this.elt = elt;
        this.xid = xid;
        this.glyphs = glyphs;
    }


    // ##################################################
    // ## ACCESSORS/DECODERS
    // ##################################################

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        RawGLYPHITEM32 that = (RawGLYPHITEM32) o;

        // Each negated conditional is true when both references are null or equals holds, so a
        // null field only matches a null field.
        return Arrays.equals(glyphs, that.glyphs)
                && !(elt != null ? !elt.equals(that.elt) : that.elt != null)
                && !(xid != null ? !xid.equals(that.xid) : that.xid != null);

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, which keeps hashCode consistent with the null-tolerant equals
        // above.
        int result = elt != null ? elt.hashCode() : 0;
        result = 31 * result + (xid != null ? xid.hashCode() : 0);
        result = 31 * result + (glyphs != null ? Arrays.hashCode(glyphs) : 0);
        return result;
    }

    @Override
    public boolean isGlyphSet() {
        return xid != null;
    }

    /**
     * GLYPHSET referred to by this element.
     * <br>
     * Must be checked prior to calling this
     *
     * @return the identifier
     */
    @Override
    public RawGLYPHSET getGlyphable() {
        if (isGlyphSet()) {
            return xid;
        }
        throw new IllegalStateException(
                "Attempt to read GLYPHABLE data on a GLYPHELT list");
    }

    @Override
    public short getDeltaX() {
        return elt.dx;
    }

    @Override
    public short getDeltaY() {
        return elt.dy;
    }

    @Override
    public int getNGlyphs() {
        // glyphs is dereferenced without a check, so this and getGlyph are only valid when
        // isGlyphSet is false.
        return glyphs.length;
    }

    @Override
    public int getGlyph(int i) {
        return glyphs[i];
    }

    /**
     * The size in bytes, inclusive of padding
     *
     * @return the size
     */
    @Override
    public int sizeInBytes() {
        // The 8 bytes are the header; a glyphset item is 8 + 4 = 12, and three glyphs give 8 + (3
        // << 2) = 20, which needs no extra padding because every glyph is 4 bytes.
        return 8 + (isGlyphSet()
                    ?
                    4
                    :
                    glyphs.length << 2);
    }


    // ##################################################
    // ## DEBUG METHODS
    // ##################################################

    public void debugElement(ProtocolDebugBuilder t, int i) {
        // Reuses the 8-bit item's static helper so both widths print the same way; the int array
        // is passed on as a plain Object.
        RawGLYPHITEM8.debugGlyphElement(t, "--- glyphcmd32 " + i + " ---", elt, xid, glyphs);
    }

}
