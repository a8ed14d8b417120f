/*
 * Describes a font server error that reports a bad length value, adding it to the base class's
 * timestamp and opcodes.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;

import org.jetbrains.annotations.Nullable;

public class RawLengthError extends RawFontServerError
{
    public FSErrorCode getErrorCode()
    {
        return FSErrorCode.Length;
    }

    /**
     * Static, so no instance holds it and equality ignores it.
     */
    @PAD16
    private final static int pad = 0;

    @CARD32
    public final int badLength;

    public RawLengthError( long timestamp, int majorOpCode, int minorOpCode, int badLength )
    {
        super( timestamp, majorOpCode, minorOpCode );

        this.badLength = badLength;
    }

    /**
     * Matches only an object of exactly this class whose base fields and badLength are equal.
     */
    @Override
    public boolean equals( @Nullable Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        if( !super.equals( o ) ) return false;

        RawLengthError that = ( RawLengthError ) o;

        return badLength == that.badLength;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Mixes badLength into the base hash, which keeps hashCode consistent with equals.
        result = 31 * result + badLength;
        return result;
    }
}
