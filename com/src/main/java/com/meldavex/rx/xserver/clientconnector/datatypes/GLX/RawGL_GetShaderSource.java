/*
 * Holds the two 32-bit values of a glGetShaderSource request as an immutable value object.
 * debugString writes a label and then both fields to a ProtocolDebugBuilder, and equals with
 * hashCode let two requests with the same fields match.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_GetShaderSource implements Serializable {
    @CARD32
    final public int shader;
    @INT32
    final public int maxlen;

    public RawGL_GetShaderSource(int shader, int maxlen) {
        this.shader = shader;
        this.maxlen = maxlen;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetShaderSource");
        t.decimal("shader", shader);
        t.decimal("max len", maxlen);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetShaderSource that = (RawGL_GetShaderSource) o;

        return maxlen == that.maxlen && shader == that.shader;
    }

    @Override
    public int hashCode() {
        // Combines the fields as 31 * shader + maxlen with int wraparound, so shader 2 and maxlen
        // 100 give 162, and any pair that equals accepts yields the same hash.
        int result = shader;
        result = 31 * result + maxlen;
        return result;
    }
}
