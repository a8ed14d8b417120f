/*
 * Value object for a glGetVertexAttribiv request made of an attribute index and a pname.
 * debugString prints them under its label, and equals together with hashCode let matching requests
 * act as the same map or set key.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_GetVertexAttribiv implements Serializable {
    @CARD32
    final public int index;
    @CARD32
    final public int pname;

    public RawGL_GetVertexAttribiv(int index, int pname) {
        this.index = index;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetVertexAttribiv");
        t.decimal("index", index);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Rejects null and any other runtime class, which keeps equality symmetric across the
        // sibling request types.
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetVertexAttribiv that = (RawGL_GetVertexAttribiv) o;

        return index == that.index && pname == that.pname;
    }

    @Override
    public int hashCode() {
        // index 2 and pname 3 give 31 * 2 + 3 = 65.
        int result = index;
        result = 31 * result + pname;
        return result;
    }
}
