/*
 * Holds one decoded glGetProgramLocalParameterdv single request and turns it into
 * GLGetProgramLocalParameterdvSingleCmd. The constructor pins the opcode and forwards the client
 * index, sequence number and tag to RawGLXTaggedRequest, keeping the decoded body in a single
 * final field. traceExtensionRequestData lets the payload describe itself after a fixed label, and
 * equals and hashCode first defer to the base class and then fold in the payload, so both agree on
 * which fields count.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramLocalParameterdv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramLocalParameterdvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetProgramLocalParameterdv request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetProgramLocalParameterdv extends RawGLXTaggedRequest {

    /**
     * Decoded body of the request; stored by reference and never reassigned.
     */
    @NotNull public final RawGL_GetProgramLocalParameterdv data;

    public RawGLsop_GetProgramLocalParameterdv(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_GetProgramLocalParameterdv data) {
        // Callers choose the tag and sequence number, but never the opcode, which is always
        // X_GLsop_GetProgramLocalParameterdv.
        super(clientIndex, GLXOpCode.X_GLsop_GetProgramLocalParameterdv, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLGetProgramLocalParameterdvSingleCmd createRealRequest(Client client) {
        // The command is handed this object, not a copy of its fields, so it sees the same payload
        // reference.
        return new GLGetProgramLocalParameterdvSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        // The label precedes the payload output so the payload's fields read as arguments of this
        // call in the trace.
        t.label("glGetProgramLocalParameterdv");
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
        // An unequal base state returns false before the payload's equals is ever called.
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetProgramLocalParameterdv that = (RawGLsop_GetProgramLocalParameterdv) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: base hash 4 and payload hash 10 give 31 * 4 + 10 = 134; larger values wrap
        // around in int arithmetic.
        result = 31 * result + data.hashCode();
        return result;
    }
}
