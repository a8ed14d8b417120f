/*
 * Holds a glGetBufferSubData request's target plus offset and size, each kept as separate _lo and
 * _hi ints. It has a debug printer and equality by value over all five fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetBufferSubData implements Serializable
{

    @INT32
    public final int offset_lo;
    @INT32
    public final int offset_hi;
    @INT32
    public final int size_lo;
    @INT32
    public final int size_hi;

    @CARD32
    public final int target;

    /**
     * Takes target last, while debugString prints it first; callers must pass the four offset and
     * size ints before target.
     */
    public RawGL_GetBufferSubData(int offset_lo, int offset_hi, int size_lo, int size_hi, int target) {
        this.offset_lo = offset_lo;
        this.offset_hi = offset_hi;
        this.size_lo = size_lo;
        this.size_hi = size_hi;
        this.target = target;
    }

    /**
     * After the label, target goes out in hex and the four offset and size parts in decimal, lo
     * before hi; nothing here recombines the parts into one number.
     */
    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetBufferSubData");
        t.hexInt( "target", target );
        t.decimal( "offset_lo", offset_lo );
        t.decimal( "offset_hi", offset_hi );
        t.decimal( "size_lo", size_lo );
        t.decimal( "size_hi", size_hi );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetBufferSubData that = (RawGL_GetBufferSubData) o;

        if (offset_hi != that.offset_hi) return false;
        if (offset_lo != that.offset_lo) return false;
        if (size_hi != that.size_hi) return false;
        if (size_lo != that.size_lo) return false;
        if (target != that.target) return false;

        return true;
    }

    /**
     * Folds the fields in constructor order, multiplying by 31 at each step; all five set to 1
     * gives 31^4+31^3+31^2+31+1 = 954305.
     */
    @Override
    public int hashCode() {
        int result = offset_lo;
        result = 31 * result + offset_hi;
        result = 31 * result + size_lo;
        result = 31 * result + size_hi;
        result = 31 * result + target;
        return result;
    }
}
