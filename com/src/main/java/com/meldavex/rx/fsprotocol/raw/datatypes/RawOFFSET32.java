/*
 * Pair of unsigned 32-bit values, a position and a length, annotated for the wire format;
 * instances compare and hash by both fields.
 */
package com.meldavex.rx.fsprotocol.raw.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;

import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public final class RawOFFSET32
{
    /**
     * Both arguments are Java ints, so a CARD32 value above 2^31 - 1 is held here as a negative
     * number.
     */
    public RawOFFSET32(
            int position, int length)
    {
        this.position = position;
        this.length = length;
    }

    @CARD32
    public final int position;

    @CARD32
    public final int length;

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
        final RawOFFSET32 that = (RawOFFSET32) obj;
        return length == that.length &&
               position == that.position;
    }

    @Override
    public int hashCode()
    {
        // Result is 31 * position + length; position 4 and length 10 give 124 + 10 = 134.
        int result = position;
        result = 31 * result + length;
        return result;
    }
}
