/*
 * Holds the fixed header fields of a compressed-texture request: target, mip level, internal
 * format, width, height and border. trace writes target and internalformat in hex and the other
 * four as decimals. equals and hashCode cover all six fields, so two headers with the same values
 * are interchangeable.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLX_CompressedTexHeader implements Serializable
{
    /**
     * Unsigned per CARD32 but held in a Java int, so a value above 0x7FFFFFFF reads as negative if
     * it is treated as signed; trace shows it in hex, which avoids that.
     */
    @CARD32
    public final int target;

    /**
     * Signed INT32, like width, height and border; none of them is range-checked.
     */
    @INT32
    public final int level;

    @CARD32
    public final int internalformat;

    @INT32
    public final int width;

    @INT32
    public final int height;

    @INT32
    public final int border;

 
    /**
     * There is no validation here, so negative or zero dimensions are stored as given.
     */
    public RawGLX_CompressedTexHeader(int target, int level, int internalformat,
                                      int width, int height, int border)
    {
        this.target = target;
        this.level = level;
        this.internalformat = internalformat;
        this.width = width;
        this.height = height;
        this.border = border;
    }

    public void trace(@NotNull final ProtocolDebugBuilder t)
    {
        t.hexInt("target", target );
        t.decimal("level", level );
        t.hexInt("internalformat", internalformat);
        t.decimal("width", width );
        t.decimal("height", height );
        t.decimal("border", border);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawGLX_CompressedTexHeader that = (RawGLX_CompressedTexHeader) o;

        return border == that.border &&
                height == that.height &&
                internalformat == that.internalformat &&
                level == that.level &&
                target == that.target &&
                width == that.width;

    }

    @Override
    public int hashCode() {
        // Hashes in the order target, internalformat, level, width, height, border, which is not
        // declaration order, but it covers the same six fields that equals compares; overflow
        // wraps.
        int result = target;
        result = 31 * result + internalformat;
        result = 31 * result + level;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + border;
        return result;
    }
}
