/*
 * Wraps the one shader id of a delete-shader request. Equals and hashCode use only that id, and
 * debugString prints it in hex after a fixed label.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_DeleteShaderNV implements Serializable {
    @CARD32
    public final int shader;

    public RawGL_DeleteShaderNV(final int shader) {
        super();
        this.shader = shader;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glDeleteShaderNV");
        t.hexInt("shader", shader);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_DeleteShaderNV that = (RawGL_DeleteShaderNV) o;

        return shader == that.shader;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so shader 3 hashes to 3 and equal objects hash alike.
        return shader;
    }
}
