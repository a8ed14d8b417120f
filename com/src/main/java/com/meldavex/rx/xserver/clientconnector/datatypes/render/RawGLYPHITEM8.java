/*
 * Holds one item of an 8-bit glyph list: a RawGLYPHELT header followed by either a glyphset
 * reference or a byte array of glyph ids, selected by the @IF conditions on elt.length. Callers
 * test isGlyphSet before calling getGlyphable or the glyph accessors. getGlyph widens each byte to
 * an unsigned int, and sizeInBytes adds padding after the glyph bytes. The static
 * debugGlyphElement is shared with the 32-bit variant.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.datatypes.IRawVariableLength;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Defines the glyph-drawing commands for the CompositeGlyphs8 request.
 *
 */
@SuppressWarnings({"PublicField", "UtilityClass", "FeatureEnvy", "MagicNumber"})
@DataTypeProtocol
public class RawGLYPHITEM8 implements IRawVariableLength, IRawGlyphItem {

    // ##################################################
    // ## FIELDS
    // ##################################################

    public final RawGLYPHELT elt;

    // Only present when elt.length equals the marker; isGlyphSet relies on xid being non-null
    // exactly in that case.
    @IF("that.elt.length == RawGLYPHELT.GLYPHABLE_MARKER")
    public final RawGLYPHSET xid;

    // Otherwise elt.length gives the number of single-byte glyph ids that follow.
    @IF("that.elt.length != RawGLYPHELT.GLYPHABLE_MARKER")
    @BYTE_ARRAY("that.elt.length")
    public final byte[] glyphs;


    // ##################################################
    // ## CONSTRUCTOR
    // ##################################################

    public RawGLYPHITEM8(RawGLYPHELT elt, RawGLYPHSET xid, byte[] glyphs) {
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

        RawGLYPHITEM8 that = (RawGLYPHITEM8) o;

        // The negated conditionals treat two null fields as equal and a single null as unequal;
        // glyph arrays compare element by element.
        return Arrays.equals(glyphs, that.glyphs)
                && !(elt != null ? !elt.equals(that.elt) : that.elt != null)
                && !(xid != null ? !xid.equals(that.xid) : that.xid != null);

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, matching the null-tolerant equals.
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
        // No null check on glyphs, so only call this and getGlyph after isGlyphSet has returned
        // false.
        return glyphs.length;
    }

    /**
     * Retrieve the specified glyph, casting to unsigned
     *
     * @param i the index
     * @return the value
     */
    @Override
    public int getGlyph(int i) {
        // Java bytes are signed, so without the mask any glyph id above 127 would come back
        // negative.
        return glyphs[i] & Mask.BYTE_MASK;
    }

    /**
     * The size in bytes, inclusive of padding
     *
     * @return the size
     */
    @Override
    public int sizeInBytes() {
        // A glyphset item is 8 + 4 = 12 bytes; a list of 5 glyphs is 8 + 5 + XByteBuffer.pad(5),
        // because single-byte glyphs can leave the item unaligned.
        return 8 + (isGlyphSet()
                    ?
                    4
                    :
                    glyphs.length + XByteBuffer.pad(glyphs.length));
    }


    // ##################################################
    // ## DEBUG METHODS
    // ##################################################

    public void debugElement(ProtocolDebugBuilder t, int i) {
        debugGlyphElement(t, "--- glyphcmd8 " + i + " ---", elt, xid, glyphs);
    }

    // Static so that both glyph widths can share it; the glyphs are taken as Object so that byte
    // and int arrays can both be handed to t.array.
    public static void debugGlyphElement(ProtocolDebugBuilder t, String label, RawGLYPHELT pElt, @Nullable RawGLYPHSET pXID, Object pGlyphs) {
        t.label(label);

        // Debug the element header
        pElt.debugString(t, "Element header");

        // There are two possible bodies. One is the xid, the other the list of glyphs.
        if (pXID == null) {
                // The body is chosen by whether the glyphset reference is null, not by elt.length,
                // matching isGlyphSet in both item classes.
                t.array("glyphs", pGlyphs);
        } else {
            pXID.debugString(t);
        }
    }

}
