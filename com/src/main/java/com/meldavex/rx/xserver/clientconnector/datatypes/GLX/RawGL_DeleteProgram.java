/*
 * Wraps the one program id of a delete-program request. Equality and hash use only that id, and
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
public class RawGL_DeleteProgram implements Serializable {
    @CARD32
    public final int program;

    public RawGL_DeleteProgram(final int program) {
        super();
        this.program = program;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glDeleteProgram");
        t.hexInt("program", program);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_DeleteProgram that = (RawGL_DeleteProgram) o;

        return program == that.program;
    }

    @Override
    public int hashCode() {
        // The hash is the id itself; for example, program 7 hashes to 7, which is consistent with
        // equals comparing only program.
        return program;
    }
}
