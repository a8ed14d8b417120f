/*
 * Carries a Font error from the font server. The superclass holds the common error fields, and
 * this class adds, after a 16-bit pad, the ID of the font that was not open. getErrorCode always
 * returns FSErrorCode.Font.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Error naming a font ID that does not refer to an open font.
 */
public class RawFontError extends RawFontServerError
{
    @NotNull
    public FSErrorCode getErrorCode()
    {
        return FSErrorCode.Font;
    }

    @PAD16
    private final static int pad = 0;

    @NotNull
    public final RawFONT badFontID;

    public RawFontError( long timestamp, int majorOpCode, int minorOpCode, @NotNull RawFONT badFontID )
    {
        super( timestamp, majorOpCode, minorOpCode );
        this.badFontID = badFontID;
    }

    @Override
    public boolean equals( @Nullable Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        // The superclass fields must match as well, so errors that share a font ID but differ in
        // those fields are unequal.
        if( !super.equals( o ) ) return false;

        RawFontError that = ( RawFontError ) o;

        // badFontID is declared @NotNull and set from a @NotNull parameter, so it is compared
        // without a null check.
        return badFontID.equals( that.badFontID );
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Builds on the superclass hash, so it stays consistent with equals, which checks the
        // superclass fields too.
        result = 31 * result + badFontID.hashCode();
        return result;
    }
}
