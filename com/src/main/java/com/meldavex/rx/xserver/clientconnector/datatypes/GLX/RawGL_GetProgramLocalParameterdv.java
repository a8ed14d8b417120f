/*
 * Carries the target, index and parameter name of a glGetProgramLocalParameterdv request as final
 * fields. debugString writes all three in hex, and equals and hashCode both use the same three
 * fields, so two requests with the same values count as the same key.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_GetProgramLocalParameterdv implements Serializable {
    @CARD32
    final
    public int target;
    @CARD32
    final
    public int index;
    @CARD32
    final
    public int pname;

    public RawGL_GetProgramLocalParameterdv(int target, int index, int pname) {
        this.target = target;
        this.index = index;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramLocalParameterdv");
        // Index is shown in hex like target and pname, not in decimal as the program and shader
        // numbers of the info-log requests are.
        t.hexInt("target", target);
        t.hexInt("index", index);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramLocalParameterdv that = (RawGL_GetProgramLocalParameterdv) o;

        return (index == that.index) && (target == that.target) && (pname == that.pname);
    }

    @Override
    public int hashCode() {
        int result;
        // Fields are folded in the order target, index, pname, so earlier fields carry higher
        // powers of 31: target 1, index 2 and pname 3 give (31*1+2)*31+3 = 1026.
        result = target;
        result = 31 * result + index;
        result = 31 * result + pname;
        return result;
    }
}
