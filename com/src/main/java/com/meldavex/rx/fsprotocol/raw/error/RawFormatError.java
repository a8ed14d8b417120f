/*
 * Describes a font server error that reports a bad format value, adding it to the base class's
 * timestamp and opcodes.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;

import org.jetbrains.annotations.Nullable;

public class RawFormatError extends RawFontServerError
{
    public FSErrorCode getErrorCode()
    {
        return FSErrorCode.Format;
    }

    /**
     * Static, so no instance holds it and equality ignores it.
     */
    @PAD16
    private final static int pad = 0;

    @CARD32
    public final int badFormat;

    public RawFormatError( long timestamp, int majorOpCode, int minorOpCode, int badFormat )
    {
        super( timestamp, majorOpCode, minorOpCode );

        this.badFormat = badFormat;
    }

    /**
     * Matches only an object of exactly this class whose base fields and badFormat are equal.
     */
    @Override
    public boolean equals( @Nullable Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        if( !super.equals( o ) ) return false;

        RawFormatError that = ( RawFormatError ) o;

        return badFormat == that.badFormat;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Mixes badFormat into the base hash, which keeps hashCode consistent with equals.
        result = 31 * result + badFormat;
        return result;
    }
}
