/*
 * Glyph item with 16-bit glyph indices: an 8-byte header followed either by a glyph set reference
 * or by the glyph array, padded on the wire. It implements the common item accessors by reading
 * deltas from the header and indices from the array. It reports its encoded size from whichever
 * branch is present.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.IRawVariableLength;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLYPHITEM16 implements IRawVariableLength, IRawGlyphItem {
    public final RawGLYPHELT elt;

    // Only one of the following two is present, depending on elt.length.
    @IF("that.elt.length == RawGLYPHELT.GLYPHABLE_MARKER")
    public final RawGLYPHSET xid;

    @IF("that.elt.length != RawGLYPHELT.GLYPHABLE_MARKER")
    @OBJECT_ARRAY(value="that.elt.length",pad = true,rawType = WireTypeEnum.CARD16)
    public final short[] glyphs;

    public RawGLYPHITEM16(RawGLYPHELT elt, RawGLYPHSET xid, short[] glyphs) {
        this.elt = elt;
        this.xid = xid;
        this.glyphs = glyphs;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RawGLYPHITEM16 that = (RawGLYPHITEM16) obj;

        // Arrays.equals compares the glyph contents, and two null arrays count as equal.
        if (!Arrays.equals(glyphs, that.glyphs)) {
            return false;
        }
        if (elt != null ? !elt.equals(that.elt) : that.elt != null) {
            return false;
        }
        return !(xid != null ? !xid.equals(that.xid) : that.xid != null);

    }

    @Override
    public int hashCode() {
        int result = elt != null ? elt.hashCode() : 0;
        result = 31 * result + (xid != null ? xid.hashCode() : 0);
        // Arrays.hashCode hashes the contents, matching the content comparison in equals.
        result = 31 * result + (glyphs != null ? Arrays.hashCode(glyphs) : 0);
        return result;
    }

    @Override
    public boolean isGlyphSet() {return xid!=null; }

    @Override
    public RawGLYPHSET getGlyphable() {
        if (isGlyphSet()) return xid;
        throw new IllegalStateException("Attempt to read GLYPHABLE data on a GLYPHELT list");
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
        return glyphs.length;
    }

    /**
     * Indices are CARD16 values held in signed shorts, so 0xFFFF is stored as -1; the int result
     * comes from RawUtil.toInt.
     */
    @Override
    public int getGlyph(int i) {
        return RawUtil.toInt(glyphs[i]);
    }

    @Override
    public int sizeInBytes() {
        // Adds the header to either 4 bytes for a glyph-set reference or 2 bytes per glyph plus
        // XByteBuffer.pad of that count; for example, 3 glyphs give 8 + 6 + pad(6).
        return RawGLYPHELT.SIZE_BYTES +
                (isGlyphSet() ? 4 :
                    (glyphs.length<<1)+XByteBuffer.pad(glyphs.length<<1));
    }

    public void debugElement(ProtocolDebugBuilder t, int i) {
        RawGLYPHITEM8.debugGlyphElement(t,"--- glyphcmd16 "+i+" ---",elt,xid,glyphs);
    }
}
