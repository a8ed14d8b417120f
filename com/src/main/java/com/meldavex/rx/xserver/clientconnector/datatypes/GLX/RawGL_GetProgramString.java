/*
 * Stores the target and pname of a glGetProgramString request in final fields. debugString prints
 * both in hex, and equals and hashCode treat two requests as the same only when both values agree.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_GetProgramString implements Serializable {
    @CARD32
    final
    public int target;
    @CARD32
    final
    public int pname;

    public RawGL_GetProgramString(int target, int pname) {
        this.target = target;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramString");
        t.hexInt("target", target);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramString that = (RawGL_GetProgramString) o;

        // Both fields must match, and the getClass test rules out the ARB and NV requests even
        // when their values are the same.
        return (pname == that.pname) && (target == that.target);
    }

    @Override
    public int hashCode() {
        int result;
        // Target 1 and pname 2 hash to 31*1+2 = 33.
        result = target;
        result = 31 * result + pname;
        return result;
    }
}
