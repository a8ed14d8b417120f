/*
 * Stores the program and location for a glGetUniformfv request. debugString labels the request and
 * prints both fields through decimal, and otherwise the class is only compared and hashed by those
 * two fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_GetUniformfv implements Serializable {
    /**
     * Tagged CARD32 but held in a Java int, so a value with its top bit set reads as negative here
     * and in hashCode.
     */
    @CARD32
    final public int program;
    @CARD32
    final public int location;

    public RawGL_GetUniformfv(int program, int location) {
        this.program = program;
        this.location = location;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetUniformfv");
        t.decimal("program", program);
        t.decimal("location", location);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetUniformfv that = (RawGL_GetUniformfv) o;

        return location == that.location && program == that.program;
    }

    @Override
    public int hashCode() {
        // program 3 and location 7 hash to 31 * 3 + 7 = 100.
        int result = program;
        result = 31 * result + location;
        return result;
    }
}
