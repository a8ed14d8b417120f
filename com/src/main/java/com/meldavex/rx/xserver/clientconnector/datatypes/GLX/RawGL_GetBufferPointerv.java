/*
 * Stores target and pname for a glGetBufferPointerv request, prints both in hex for protocol
 * debugging, and defines equality and hashing over the pair.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetBufferPointerv implements Serializable
{

    @CARD32
    public final int target;

    @CARD32
    public final int pname;

    public RawGL_GetBufferPointerv(int target, int pname) {
        this.target = target;
        this.pname = pname;
    }

    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetBufferPointerv");
        t.hexInt( "target", target );
        t.hexInt( "pname", pname );
    }

    /**
     * Compares pname before target; the order only decides which mismatch exits first, not the
     * result.
     */
    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetBufferPointerv that = (RawGL_GetBufferPointerv) o;

        if (pname != that.pname) return false;
        if (target != that.target) return false;

        return true;
    }

    /**
     * The hash starts from target even though equals checks pname first: target 3 and pname 4 give
     * 31*3+4 = 97.
     */
    @Override
    public int hashCode() {
        int result = target;
        result = 31 * result + pname;
        return result;
    }
}
