/*
 * Carries a program id and a pname for the request class named glGetProgramivNV. It prints both in
 * hex under the label given in debugString, and it compares and hashes instances on the id and
 * pname pair.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_GetProgramivNV implements Serializable {
    @CARD32
    final
    public int id;
    @CARD32
    final
    public int pname;

    public RawGL_GetProgramivNV(int id, int pname) {
        this.id = id;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramiv");
        t.hexInt("id", id);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramivNV that = (RawGL_GetProgramivNV) o;

        // Both fields must match, and instances of any other class are never equal, even with the
        // same values.
        return (id == that.id) && (pname == that.pname);
    }

    @Override
    public int hashCode() {
        int result;
        // An id of 2 and a pname of 5 give 31*2+5 = 67.
        result = id;
        result = 31 * result + pname;
        return result;
    }
}
