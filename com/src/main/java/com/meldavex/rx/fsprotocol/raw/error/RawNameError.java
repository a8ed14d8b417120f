/*
 * Describes a font server Name error that adds no fields, so equality and hashing come wholly from
 * the base class's timestamp and opcodes.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;

import org.jetbrains.annotations.NotNull;

public class RawNameError extends RawFontServerError
{
    @NotNull
    public FSErrorCode getErrorCode()
    {
        return FSErrorCode.Name;
    }

    @PAD16
    private final static int pad = 0;

    public RawNameError( long timestamp, int majorOpCode, int minorOpCode )
    {
        super( timestamp, majorOpCode, minorOpCode );
    }
}
