/*
 * Keeps the target and pname of a glGetProgramStringARB request as final fields. It writes them in
 * hex to a ProtocolDebugBuilder and defines equality and hashing over the pair, so equal requests
 * can stand in for each other as keys.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_GetProgramStringARB implements Serializable {
    @CARD32
    final
    public int target;
    @CARD32
    final
    public int pname;

    public RawGL_GetProgramStringARB(int target, int pname) {
        this.target = target;
        this.pname = pname;

    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramStringARB");
        t.hexInt("target", target);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramStringARB that = (RawGL_GetProgramStringARB) o;

        // The getClass check stops a RawGL_GetProgramString with the same target and pname from
        // ever being equal to this request.
        return (pname == that.pname) && (target == that.target);
    }

    @Override
    public int hashCode() {
        int result;
        // Swapping the two values changes the hash: target 2 and pname 1 give 31*2+1 = 63, but
        // target 1 and pname 2 give 33.
        result = target;
        result = 31 * result + pname;
        return result;
    }
}
