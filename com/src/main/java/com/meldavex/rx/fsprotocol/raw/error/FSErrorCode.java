/*
 * Maps numeric font server error codes to constants by declaration position, so reordering the
 * constants changes which number yields which code.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import org.jetbrains.annotations.Nullable;

public enum FSErrorCode
{
    Request,
    Format,
    Font,
    Range,
    EventMask,
    AccessContext,
    IDChoice,
    Name,
    Resolution,
    Alloc,
    Length,
    Implementation;

    private final static FSErrorCode[] values = FSErrorCode.values();

    @Nullable
    public static FSErrorCode getErrorCode( int ord )
    {
        if( ord >= 0 && ord < values.length )
        {
            return values[ ord ];
        }

        return null;
    }
}
