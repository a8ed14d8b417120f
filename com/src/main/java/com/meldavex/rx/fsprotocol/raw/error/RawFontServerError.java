/*
 * Base for font server error responses: it stores the timestamp and the major and minor opcodes,
 * while each subclass returns its fixed FSErrorCode and may add fields. Subclasses extend equals
 * and hashCode by calling these first.
 */
package com.meldavex.rx.fsprotocol.raw.error;

import com.meldavex.rx.fsprotocol.raw.RawFontServerResponse;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;

import org.jetbrains.annotations.Nullable;

public abstract class RawFontServerError implements RawFontServerResponse
{
    abstract public FSErrorCode getErrorCode();

    @CARD32
    public final long timestamp;

    @CARD8
    public final int majorOpCode;

    @CARD8
    public final int minorOpCode;

    protected RawFontServerError( long timestamp, int majorOpCode, int minorOpCode )
    {
        this.timestamp = timestamp;
        this.majorOpCode = majorOpCode;
        this.minorOpCode = minorOpCode;
    }

    @Override
    public boolean equals( @Nullable Object o )
    {
        if( this == o ) return true;
        // Comparing getClass rather than using instanceof keeps two different error kinds unequal
        // even when their shared fields match.
        if( o == null || getClass() != o.getClass() ) return false;

        RawFontServerError that = ( RawFontServerError ) o;

        return majorOpCode == that.majorOpCode && minorOpCode == that.minorOpCode && timestamp == that.timestamp;

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit timestamp by XOR of its two halves; timestamp 5 with opcodes 1 and 0
        // hashes to (5*31+1)*31+0 = 4836.
        int result = ( int ) ( timestamp ^ ( timestamp >>> 32 ) );
        result = 31 * result + majorOpCode;
        result = 31 * result + minorOpCode;
        return result;
    }
}
