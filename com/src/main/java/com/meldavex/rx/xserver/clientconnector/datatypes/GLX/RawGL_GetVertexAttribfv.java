/*
 * Carries the index and pname of a glGetVertexAttribfv request as final ints. debugString emits
 * the label, then the index in decimal and the pname through hexInt, and equality and hashing use
 * the same two fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_GetVertexAttribfv implements Serializable {
    /**
     * Held as a signed Java int although tagged CARD32, so large values appear negative in the
     * debug output and in the hash.
     */
    @CARD32
    final public int index;
    @CARD32
    final public int pname;

    public RawGL_GetVertexAttribfv(int index, int pname) {
        this.index = index;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetVertexAttribfv");
        t.decimal("index", index);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetVertexAttribfv that = (RawGL_GetVertexAttribfv) o;

        return index == that.index && pname == that.pname;
    }

    @Override
    public int hashCode() {
        // index 1 and pname 0 hash to 31, while index 0 and pname 31 hash to 31 as well, so equal
        // hashes do not imply equal requests.
        int result = index;
        result = 31 * result + pname;
        return result;
    }
}
