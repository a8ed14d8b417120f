/*
 * Holds the program and pname of a glGetProgramiv request in final fields. debugString writes both
 * in hex, and equality and hashing depend only on the two values.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_GetProgramiv implements Serializable {
    @CARD32
    final
    public int program;
    @CARD32
    final
    public int pname;

    public RawGL_GetProgramiv(int program, int pname) {
        this.program = program;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramiv");
        // The program number is printed in hex here, while RawGL_GetProgramInfoLog prints its
        // program number in decimal.
        t.hexInt("program", program);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramiv that = (RawGL_GetProgramiv) o;

        return (pname == that.pname) && (program == that.program);
    }

    @Override
    public int hashCode() {
        int result;
        // Program 4 and pname 9 hash to 31*4+9 = 133; any pair with the same two values hashes the
        // same.
        result = program;
        result = 31 * result + pname;
        return result;
    }
}
