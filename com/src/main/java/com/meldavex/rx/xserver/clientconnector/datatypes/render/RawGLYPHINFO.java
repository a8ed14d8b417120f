/*
 * Immutable per-glyph metrics record mirroring the C xGlyphInfo struct shown below, with unsigned
 * width and height and signed origin and offset pairs. Equality and hashing cover all six fields.
 * debugElement writes them as a numbered block.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * typedef struct _glyphinfo {
 *	CARD16			width, height;
 * INT16			x, y;
 * INT16			x_off, y_off;
 * } xGlyphInfo;
 * */

@DataTypeProtocol
public class RawGLYPHINFO implements Serializable {
    /**
     * Six 16-bit fields at 2 bytes each make 12 bytes.
     */
    public static final int SIZE_BYTES = 12;

    /**
     * CARD16 values are kept in an int because a Java short would show values above 32767 as
     * negative; the constructor stores them unchecked.
     */
    @CARD16 public final int width;
    @CARD16 public final int height;
    /**
     * INT16 fields fit a short exactly, since both have the same signed range.
     */
    @INT16 public final short x;
    @INT16 public final short y;
    @INT16 public final short offsetX;
    @INT16 public final short offsetY;

    public RawGLYPHINFO(int width,
                        int height,
                        short x,
                        short y,
                        short offsetX,
                        short offsetY) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RawGLYPHINFO that = (RawGLYPHINFO) obj;

        if (height != that.height) {
            return false;
        }
        if (offsetX != that.offsetX) {
            return false;
        }
        if (offsetY != that.offsetY) {
            return false;
        }
        if (width != that.width) {
            return false;
        }
        if (x != that.x) {
            return false;
        }
        return y == that.y;

    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier chain as the other types here, in declaration order, so
        // objects that are equal under equals always hash alike.
        int result = width;
        result = 31 * result + height;
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + (int) offsetX;
        result = 31 * result + (int) offsetY;
        return result;
    }

    /**
     * The index i only numbers the header line, as in "--- glyphInfo 2 ---"; the offsets appear as
     * off-x and off-y.
     */
    public void debugElement(@NotNull ProtocolDebugBuilder t, int i) {
        t.label("--- glyphInfo "+i+" ---");
        t.decimal("width",width);
        t.decimal("height",height);
        t.decimal("x",x);
        t.decimal("y",y);
        t.decimal("off-x",offsetX);
        t.decimal("off-y",offsetY);
    }
}
