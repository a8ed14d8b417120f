/*
 * Holds a font-server Resolution error with the rejected resolution, comparing and hashing it on
 * top of the base error's fields.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawRESOLUTION;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Error reporting a resolution the server rejected. The resolution follows the opcodes directly,
 * with no pad.
 */
public class RawResolutionError extends RawFontServerError
{
    @NotNull
    public FSErrorCode getErrorCode()
    {
        return FSErrorCode.Resolution;
    }

    @NotNull
    public final RawRESOLUTION resolution;

    public RawResolutionError( long timestamp, int majorOpCode, int minorOpCode, @NotNull RawRESOLUTION resolution )
    {
        super( timestamp, majorOpCode, minorOpCode );
        this.resolution = resolution;
    }

    @Override
    public boolean equals( @Nullable Object o )
    {
        if( this == o ) return true;
        // Exact class match, so a subclass instance is never equal to one of this class and equals
        // stays symmetric.
        if( o == null || getClass() != o.getClass() ) return false;
        if( !super.equals( o ) ) return false;

        RawResolutionError that = ( RawResolutionError ) o;

        return resolution.equals( that.resolution );
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Combines the base hash with the resolution's, so errors that are equal by equals always
        // hash alike.
        result = 31 * result + resolution.hashCode();
        return result;
    }
}
