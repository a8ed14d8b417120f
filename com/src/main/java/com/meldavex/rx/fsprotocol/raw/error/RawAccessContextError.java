/*
 * Describes a font server error that reports a rejected access context, adding that value to the
 * timestamp and opcodes the base class keeps.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;

import org.jetbrains.annotations.Nullable;

public class RawAccessContextError extends RawFontServerError
{
    public FSErrorCode getErrorCode()
    {
        return FSErrorCode.AccessContext;
    }

    /**
     * Static, so it belongs to no instance and plays no part in equals or hashCode.
     */
    @PAD16
    private final static int pad = 0;

    @CARD32
    public final int accessContext;

    public RawAccessContextError( long timestamp, int majorOpCode, int minorOpCode, int accessContext )
    {
        super( timestamp, majorOpCode, minorOpCode );

        this.accessContext = accessContext;
    }

    /**
     * Matches only an object of exactly this class whose base fields and accessContext are equal.
     */
    @Override
    public boolean equals( @Nullable Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        if( !super.equals( o ) ) return false;

        RawAccessContextError that = ( RawAccessContextError ) o;

        return accessContext == that.accessContext;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Mixes accessContext into the base hash the same way the base mixes its opcodes.
        result = 31 * result + accessContext;
        return result;
    }
}
