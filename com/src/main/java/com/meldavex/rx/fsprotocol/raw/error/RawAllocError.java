/*
 * Describes a font server Alloc error that adds no fields, so equals and hashCode come wholly from
 * the base class's timestamp and opcode comparison.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;

import org.jetbrains.annotations.NotNull;

public class RawAllocError extends RawFontServerError
{
    @NotNull
    public FSErrorCode getErrorCode()
    {
        return FSErrorCode.Alloc;
    }

    @PAD16
    private final static int pad = 0;

    public RawAllocError( long timestamp, int majorOpCode, int minorOpCode )
    {
        super( timestamp, majorOpCode, minorOpCode );
    }

}
