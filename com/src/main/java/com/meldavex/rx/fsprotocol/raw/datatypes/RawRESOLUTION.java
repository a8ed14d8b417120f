/*
 * Immutable triple of unsigned 16-bit values, horizontal and vertical resolution plus a point
 * size, annotated for the wire encoding and compared field by field.
 */
package com.meldavex.rx.fsprotocol.raw.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;

import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public final class RawRESOLUTION
{
    /**
     * Values are stored as given; the CARD16 tags mean only 0 to 65535 fit the wire form.
     */
    public RawRESOLUTION(
            int xRes, int yRes, int pointSize
        )
    {
        this.xRes = xRes;
        this.yRes = yRes;
        this.pointSize = pointSize;
    }

    @CARD16
    public final int xRes;

    @CARD16
    public final int yRes;

    @CARD16
    public final int pointSize;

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
        final RawRESOLUTION that = (RawRESOLUTION) obj;
        return pointSize == that.pointSize &&
               xRes == that.xRes &&
               yRes == that.yRes;
    }

    @Override
    public int hashCode()
    {
        // Hash is (31 * xRes + yRes) * 31 + pointSize; for 75, 75 and 120 that is (2325 + 75) * 31
        // + 120 = 74520.
        int result = xRes;
        result = 31 * result + yRes;
        result = 31 * result + pointSize;
        return result;
    }
}
