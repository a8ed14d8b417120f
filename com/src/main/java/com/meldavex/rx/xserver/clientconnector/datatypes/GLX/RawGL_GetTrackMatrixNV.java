/*
 * Value object for a glGetTrackMatrixNV request with three 32-bit fields. debugString emits a
 * label and then target, address and pname in that order, and both equals and hashCode depend on
 * all three fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol()
public class RawGL_GetTrackMatrixNV implements Serializable {
    @CARD32
    final public int target;
    @CARD32
    final public int address;
    @CARD32
    final public int pname;

    public RawGL_GetTrackMatrixNV(int target, int address, int pname) {
        this.target = target;
        this.address = address;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetTrackMatrixNV");

        t.hexInt("target", target);
        t.hexInt("address", address);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetTrackMatrixNV that = (RawGL_GetTrackMatrixNV) o;

        // The fields are tested in a different order than hashCode folds them, which does not
        // matter because both read the same three fields.
        return address == that.address && pname == that.pname && target == that.target;
    }

    @Override
    public int hashCode() {
        // Folds the three fields as (31 * target + address) * 31 + pname, so target 1, address 2
        // and pname 3 give 33 * 31 + 3 = 1026.
        int result = target;
        result = 31 * result + address;
        result = 31 * result + pname;
        return result;
    }
}
