/*
 * Keeps the target and pname of a glGetRenderbufferParameteriv request as final fields. It shows
 * both in hex through a ProtocolDebugBuilder, and its equals and hashCode rely on the pair alone,
 * so instances work as value keys.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_GetRenderbufferParameteriv implements Serializable {
    @CARD32
    final
    public int target;
    @CARD32
    final
    public int pname;

    public RawGL_GetRenderbufferParameteriv(int target, int pname) {
        this.target = target;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetRenderbufferParameteriv");
        t.hexInt("target", target);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetRenderbufferParameteriv that = (RawGL_GetRenderbufferParameteriv) o;

        // The order of the two tests does not change the result, since both must hold.
        return (pname == that.pname) && (target == that.target);
    }

    @Override
    public int hashCode() {
        int result;
        // Target 1 and pname 1 hash to 32, while target 0 and pname 32 also hash to 32, so equal
        // hashes do not prove equal requests.
        result = target;
        result = 31 * result + pname;
        return result;
    }
}
