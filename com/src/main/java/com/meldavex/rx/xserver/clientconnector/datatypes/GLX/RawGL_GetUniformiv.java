/*
 * Keeps the program and location of a glGetUniformiv request in final public fields. It writes
 * them under the glGetUniformiv label for debug output, and defines equality and hashing on
 * exactly those two ints.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_GetUniformiv implements Serializable {
    @CARD32
    final public int program;
    @CARD32
    final public int location;

    public RawGL_GetUniformiv(int program, int location) {
        this.program = program;
        this.location = location;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetUniformiv");
        t.decimal("program", program);
        t.decimal("location", location);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // A null or a different runtime class returns false before the cast, so the cast below
        // cannot throw.
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetUniformiv that = (RawGL_GetUniformiv) o;

        return location == that.location && program == that.program;
    }

    @Override
    public int hashCode() {
        // program 2 and location 9 hash to 31 * 2 + 9 = 71, and the arithmetic wraps silently on
        // overflow.
        int result = program;
        result = 31 * result + location;
        return result;
    }
}
