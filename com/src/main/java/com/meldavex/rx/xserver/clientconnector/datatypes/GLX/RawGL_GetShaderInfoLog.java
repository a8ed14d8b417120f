/*
 * Holds the arguments of a glGetShaderInfoLog request, a shader number and a maximum length, in
 * final fields. debugString prints both in decimal, and equals and hashCode both depend on the
 * pair, so two requests with the same values are interchangeable.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_GetShaderInfoLog implements Serializable {
    @CARD32
    final
    public int shader;
    /**
     * Marked INT32, unlike the CARD32 shader field, so negative values are stored as they arrive.
     */
    @INT32
    final
    public int maxlen;

    public RawGL_GetShaderInfoLog(int shader, int maxlen) {

        this.shader = shader;
        this.maxlen = maxlen;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetShaderInfoLog");
        t.decimal("shader", shader);
        t.decimal("max len", maxlen);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetShaderInfoLog that = (RawGL_GetShaderInfoLog) o;

        return maxlen == that.maxlen && (shader == that.shader);
    }

    @Override
    public int hashCode() {
        int result;
        // Shader 6 and maxlen 256 give 31*6+256 = 442.
        result = shader;
        result = 31 * result + maxlen;
        return result;
    }
}
