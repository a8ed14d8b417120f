/*
 * Describes a font server error that reports a bad event mask, adding the mask value to the base
 * class's timestamp and opcodes.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;

import org.jetbrains.annotations.Nullable;

public class RawEventMaskError extends RawFontServerError
{
    public FSErrorCode getErrorCode()
    {
        return FSErrorCode.EventMask;
    }

    /**
     * Static, so no instance holds it and equality ignores it.
     */
    @PAD16
    private final static int pad = 0;

    @CARD32
    public final int mask;

    public RawEventMaskError( long timestamp, int majorOpCode, int minorOpCode, int mask )
    {
        super( timestamp, majorOpCode, minorOpCode );

        this.mask = mask;
    }

    /**
     * Matches only an object of exactly this class whose base fields and mask are equal.
     */
    @Override
    public boolean equals( @Nullable Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        if( !super.equals( o ) ) return false;

        RawEventMaskError that = ( RawEventMaskError ) o;

        return mask == that.mask;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Mixes mask into the base hash, which keeps hashCode consistent with equals.
        result = 31 * result + mask;
        return result;
    }
}
