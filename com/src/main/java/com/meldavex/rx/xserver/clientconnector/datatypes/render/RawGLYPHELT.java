/*
 * Immutable 8-byte header of a glyph item, made of a length byte, three pad bytes, and signed x
 * and y deltas. A length equal to the marker means a glyphable follows, and the debug dump then
 * prints only that fact and omits the deltas.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**Header of a glyph item; a length of GLYPHABLE_MARKER means a glyphable follows
 * instead of a list of glyphs.*/
@DataTypeProtocol
public class RawGLYPHELT implements Serializable {
    public static final int GLYPHABLE_MARKER =255;
    /**
     * One length byte, three pad bytes, two bytes of dx and two bytes of dy add up to 8.
     */
    public static final int SIZE_BYTES = 8;

    /**
     * CARD8 is unsigned, so a short holds the whole range from 0 to 255, including the marker
     * value 255.
     */
    @CARD8 public final short length;
    /**
     * Being static, this is not part of any object's state, equality or hash; the annotation
     * describes padding in the wire layout.
     */
    @PAD8(3)private final static int pad = 0;
    @INT16 public final short dx;
    @INT16 public final short dy;

    public RawGLYPHELT(short length, short dx, short dy) {
        this.length = length;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RawGLYPHELT that = (RawGLYPHELT) obj;

        if (dx != that.dx) {
            return false;
        }
        if (dy != that.dy) {
            return false;
        }
        return length == that.length;

    }

    @Override
    public int hashCode() {
        int result = length;
        result = 31 * result + dx;
        result = 31 * result + dy;
        return result;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name,"");
        // The indent of 2 is reverted at the end so the caller's indentation is unchanged.
        t.indent(2);
        if (length==GLYPHABLE_MARKER) {
            t.description("length","(Glyphable follows)");
        } else {
            t.decimal("length",length);
            t.decimal("dx",dx);
            t.decimal("dy",dy);
        }
        t.indent(-2);
    }
}
