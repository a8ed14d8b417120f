/*
 * Holds a decoded bitmap request header together with its pixel bytes: integer width and height,
 * four float origin and move values, and the bitmap array. The private bitmapSize is named in the
 * bitmap field's BYTE_ARRAY length expression. It is left out of equals and of debugString. Two
 * headers whose other fields and bitmap bytes match therefore compare equal even if their
 * bitmapSize differs.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLX_BitmapHeader implements Serializable
{
    /**
     * Kept private and excluded from identity; its only use in this class is as the value
     * referenced by bitmap's BYTE_ARRAY annotation expression.
     */
    @OmitFromEqualsAndHashCode
    @PARAM
    @CARD32
    private final int bitmapSize;

    @CARD32
    public final int width;

    @CARD32
    public final int height;

    @FLOAT32
    public final float xorig;

    @FLOAT32
    public final float yorig;

    @FLOAT32
    public final float xmove;

    @FLOAT32
    public final float ymove;

    /**
     * The annotation ties this array's length to bitmapSize.
     */
    @BYTE_ARRAY( "that.bitmapSize" )
    public final byte[] bitmap;

    public RawGLX_BitmapHeader(final int bitmapSize, final int width, final int height,
                               final float xorig, final float yorig, final float xmove, final float ymove,
                               @NotNull final byte[] bitmap)
    {
        this.bitmapSize = bitmapSize;
        this.width = width;
        this.height = height;
        this.xorig = xorig;
        this.yorig = yorig;
        this.xmove = xmove;
        this.ymove = ymove;
        // The array reference is stored without a copy, so later changes made by the caller to
        // that array show through equals and hashCode.
        this.bitmap = bitmap;
    }

    public void debugString( final ProtocolDebugBuilder t )
    {
        // Width and height trace as decimals, the four floats through float32, and then the raw
        // bytes; bitmapSize is not printed.
        t.decimal("width", width);
        t.decimal("height", height);
        t.float32("x-orig", xorig);
        t.float32("y-orig", yorig);
        t.float32("x-move", xmove);
        t.float32("y-move", ymove);
        t.array("bitmap", bitmap);
    }

    @Override
    public boolean equals( @Nullable final Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final RawGLX_BitmapHeader that = (RawGLX_BitmapHeader) o;

        // Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==,
        // and Arrays.equals compares the bitmap contents element by element.
        return height == that.height &&
                width == that.width &&
                Float.compare(that.xmove, xmove) == 0 &&
                Float.compare( that.xorig, xorig ) == 0 &&
                Float.compare( that.ymove, ymove ) == 0 &&
                Float.compare( that.yorig, yorig ) == 0 &&
                Arrays.equals(bitmap, that.bitmap);

    }

    @Override
    public int hashCode()
    {
        int result = width;
        result = 31 * result + height;
        result = 31 * result + xorig != 0.0f ? Float.floatToIntBits( xorig ) : 0;
        result = 31 * result + yorig != 0.0f ? Float.floatToIntBits( yorig ) : 0;
        result = 31 * result + xmove != 0.0f ? Float.floatToIntBits( xmove ) : 0;
        result = 31 * result + ymove != 0.0f ? Float.floatToIntBits( ymove ) : 0;
        result = 31 * result + Arrays.hashCode(bitmap);
        return result;
    }
}
