/*
 * Carries the target and value arguments of a glGetBufferParameteriv request as final ints, with
 * debug output and field-by-field equality.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetBufferParameteriv implements Serializable
{

    @CARD32
    public final int target;

    /**
     * Marked INT32 rather than CARD32 like target, and printed in decimal instead of hex.
     */
    @INT32
    public final int value;

    public RawGL_GetBufferParameteriv(int target, int value) {
        this.target = target;
        this.value = value;
    }

    /**
     * After the request label, target is written with hexInt and value with decimal.
     */
    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetBufferParameteriv");
        t.hexInt( "target", target );
        t.decimal( "value", value );
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetBufferParameteriv that = (RawGL_GetBufferParameteriv) o;

        if (target != that.target) return false;
        if (value != that.value) return false;

        return true;
    }

    /**
     * Returns 31*target+value; because value may be negative, the hash can be negative too, e.g.
     * target 0 and value -1 give -1.
     */
    @Override
    public int hashCode() {
        int result = target;
        result = 31 * result + value;
        return result;
    }
}
