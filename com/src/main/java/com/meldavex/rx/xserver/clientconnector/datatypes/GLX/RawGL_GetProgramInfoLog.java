/*
 * Holds the arguments of a glGetProgramInfoLog request, a program number and a maximum length, in
 * final public fields. debugString prints both in decimal, and equals and hashCode compare and
 * hash the pair so that equal requests match as map keys.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_GetProgramInfoLog implements Serializable {
    @CARD32
    final
    public int program;
    @INT32
    final
    public int maxlen;

    public RawGL_GetProgramInfoLog(int program, int maxlen) {
        this.program = program;
        this.maxlen = maxlen;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramInfoLog");
        t.decimal("program", program);
        t.decimal("max len", maxlen);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramInfoLog that = (RawGL_GetProgramInfoLog) o;

        return maxlen == that.maxlen && (program == that.program);
    }

    @Override
    public int hashCode() {
        int result;
        // The program value is scaled by 31 before maxlen is added, so program 5 and maxlen 100
        // give 31*5+100 = 255; large values wrap in int arithmetic.
        result = program;
        result = 31 * result + maxlen;
        return result;
    }
}
