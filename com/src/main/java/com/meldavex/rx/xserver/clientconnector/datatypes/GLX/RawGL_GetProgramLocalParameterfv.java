/*
 * Stores the target, index and pname of a glGetProgramLocalParameterfv request in final fields. It
 * shows them in hex through a ProtocolDebugBuilder, and its equals and hashCode cover all three,
 * so only requests whose three values all match are equal.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_GetProgramLocalParameterfv implements Serializable {
    @CARD32
    final
    public int target;
    @CARD32
    final
    public int index;
    @CARD32
    final
    public int pname;

    public RawGL_GetProgramLocalParameterfv(int target, int index, int pname) {
        this.target = target;
        this.index = index;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramLocalParameterfv");
        t.hexInt("target", target);
        t.hexInt("index", index);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramLocalParameterfv that = (RawGL_GetProgramLocalParameterfv) o;

        // The getClass test above means a matching dv request with the same three values is never
        // equal to this one.
        return (index == that.index) && (target == that.target) && (pname == that.pname);
    }

    @Override
    public int hashCode() {
        int result;
        // Swapping two field values changes the hash: target 0, index 4 and pname 7 give 4*31+7 =
        // 131, while index 7 and pname 4 give 221.
        result = target;
        result = 31 * result + index;
        result = 31 * result + pname;
        return result;
    }
}
