/*
 * Represents a glGetVertexAttribdv request by an attribute index and a pname. debugString prints
 * the index with decimal and the pname with hexInt, and equals and hashCode compare and mix just
 * these two values.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_GetVertexAttribdv implements Serializable {
    @CARD32
    final public int index;
    @CARD32
    final public int pname;

    public RawGL_GetVertexAttribdv(int index, int pname) {
        this.index = index;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetVertexAttribdv");
        t.decimal("index", index);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // The identity check returns true before any field is read.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetVertexAttribdv that = (RawGL_GetVertexAttribdv) o;

        return index == that.index && pname == that.pname;
    }

    @Override
    public int hashCode() {
        // index 4 and pname 10 hash to 31 * 4 + 10 = 134, and swapping them gives 31 * 10 + 4 =
        // 314, so field order affects the hash.
        int result = index;
        result = 31 * result + pname;
        return result;
    }
}
