/*
 * Metrics of one character: signed 16-bit left and right bearing, width, ascent and descent, plus
 * an unsigned 16-bit attributes field. The record is immutable, and equals and hashCode cover all
 * six fields.
 */
package com.meldavex.rx.fsprotocol.raw.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;

import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public final class RawX_CHAR_INFO
{
    /**
     * The five metrics are typed short to match their INT16 tags, so negative bearings are kept;
     * attributes is an int because CARD16 values up to 65535 do not fit a short.
     */
    public RawX_CHAR_INFO(
            short leftBearing,
            short rightBearing,
            short width,
            short ascent,
            short descent,
            int attributes
        )
    {
        this.leftBearing = leftBearing;
        this.rightBearing = rightBearing;
        this.width = width;
        this.ascent = ascent;
        this.descent = descent;
        this.attributes = attributes;
    }

    @INT16
    public final short leftBearing;

    @INT16
    public final short rightBearing;

    @INT16
    public final short width;

    @INT16
    public final short ascent;

    @INT16
    public final short descent;

    @CARD16
    public final int attributes;

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final RawX_CHAR_INFO that = (RawX_CHAR_INFO) obj;
        return ascent == that.ascent &&
               attributes == that.attributes &&
               descent == that.descent &&
               leftBearing == that.leftBearing &&
               rightBearing == that.rightBearing &&
               width == that.width;
    }

    @Override
    public int hashCode()
    {
        // Shorts widen to int with sign extension before mixing, so a leftBearing of -2 seeds the
        // hash with -2, not 65534.
        int result = leftBearing;
        result = 31 * result + rightBearing;
        result = 31 * result + width;
        result = 31 * result + ascent;
        result = 31 * result + descent;
        result = 31 * result + attributes;
        return result;
    }
}
