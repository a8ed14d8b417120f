/*
 * Describes a font server Range error, adding the offending minimum and maximum row and column
 * values to the base class's timestamp and opcodes.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;

import org.jetbrains.annotations.Nullable;

public class RawRangeError extends RawFontServerError
{
    public FSErrorCode getErrorCode()
    {
        return FSErrorCode.Range;
    }

    /**
     * Static, so no instance holds it and equality ignores it.
     */
    @PAD16
    private final static int pad = 0;

    /**
     * A CARD8 value from 0 to 255 fits in a short without sign trouble.
     */
    @CARD8
    public final short badMinRow;

    @CARD8
    public final short badMinCol;

    @CARD8
    public final short badMaxRow;

    @CARD8
    public final short badMaxCol;

    public RawRangeError( long timestamp, int majorOpCode, int minorOpCode,
                          short badMinRow, short badMinCol, short badMaxRow, short badMaxCol )
    {
        super( timestamp, majorOpCode, minorOpCode );

        this.badMinRow = badMinRow;
        this.badMinCol = badMinCol;
        this.badMaxRow = badMaxRow;
        this.badMaxCol = badMaxCol;
    }

    /**
     * Matches only an object of exactly this class with equal base fields and all four row and
     * column values; the order of the checks does not change the result.
     */
    @Override
    public boolean equals( @Nullable Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        if( !super.equals( o ) ) return false;

        RawRangeError that = ( RawRangeError ) o;

        if( badMaxCol != that.badMaxCol ) return false;
        if( badMaxRow != that.badMaxRow ) return false;
        if( badMinCol != that.badMinCol ) return false;
        if( badMinRow != that.badMinRow ) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes the values in the order min row, min col, max row, max col; with a base hash of 0
        // and values 1, 2, 3, 4 the steps give 1, 33, 1026 and 31810.
        int result = super.hashCode();
        result = 31 * result + ( int ) badMinRow;
        result = 31 * result + ( int ) badMinCol;
        result = 31 * result + ( int ) badMaxRow;
        result = 31 * result + ( int ) badMaxCol;
        return result;
    }
}
