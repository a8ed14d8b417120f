/*
 * Records a glGetProgramStringNV request as a program id and a pname in final fields. It prints
 * both in hex for debugging and compares and hashes instances on that pair.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_GetProgramStringNV implements Serializable {
    @CARD32
    final
    public int id;
    @CARD32
    final
    public int pname;

    public RawGL_GetProgramStringNV(int id, int pname) {
        this.id = id;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramStringNV");
        // The id is printed in hex, while the NV named-parameter requests print their id in
        // decimal.
        t.hexInt("id", id);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramStringNV that = (RawGL_GetProgramStringNV) o;

        return (id == that.id) && (pname == that.pname);
    }

    @Override
    public int hashCode() {
        int result;
        // An id of 3 and a pname of 10 hash to 31*3+10 = 103; sums that overflow wrap in int
        // arithmetic.
        result = id;
        result = 31 * result + pname;
        return result;
    }
}
