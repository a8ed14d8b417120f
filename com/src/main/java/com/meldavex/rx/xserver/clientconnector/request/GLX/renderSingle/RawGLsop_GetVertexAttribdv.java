/*
 * Carries a double-precision vertex-attribute query whose arguments sit in a
 * RawGL_GetVertexAttribdv, under its GLX opcode and context tag. createRealRequest wraps the
 * object in a GLGetVertexAttribdvSingleCmd. The trace writes the label and then lets the data
 * print itself. Because equals also checks the exact class, this request never equals the ARB
 * variant, even when both hold equal data.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetVertexAttribdv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetVertexAttribdvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetVertexAttribdv request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetVertexAttribdv extends RawGLXTaggedRequest {

    /**
     * The same data type also backs the ARB variant. Only the opcode and the class tell the two
     * apart.
     */
    @NotNull public final RawGL_GetVertexAttribdv data;

    public RawGLsop_GetVertexAttribdv(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_GetVertexAttribdv data) {
        // Uses the plain X_GLsop_GetVertexAttribdv constant, the one thing that separates this
        // request from its ARB counterpart.
        super(clientIndex, GLXOpCode.X_GLsop_GetVertexAttribdv, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLGetVertexAttribdvSingleCmd createRealRequest(Client client) {
        return new GLGetVertexAttribdvSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glGetVertexAttribdv");
        // The data object prints its own fields, so the output looks the same as the ARB variant's
        // apart from the label.
        data.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetVertexAttribdv that = (RawGLsop_GetVertexAttribdv) o;

        // This line is reached only when the classes match exactly, so equal data inside the ARB
        // variant is never compared here.
        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The base hash likely differs from the ARB variant's because the opcodes differ, but
        // equality does not depend on that.
        result = 31 * result + data.hashCode();
        return result;
    }
}
