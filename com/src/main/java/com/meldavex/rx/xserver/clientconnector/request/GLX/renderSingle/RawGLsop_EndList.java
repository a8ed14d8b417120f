/*
 * Holds a decoded glEndList single-op request that carries no GL arguments, only the envelope kept
 * in the tagged-request base with a fixed opcode. createRealRequest wraps it in a command for a
 * client, and tracing adds only a label after the inherited output.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLEndListSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_EndList request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_EndList extends RawGLXTaggedRequest {

    /**
     * Without a payload, the envelope values and the fixed opcode are the whole state of this
     * request.
     */
    public RawGLsop_EndList(int clientIndex, long sequenceNumber, int tag) {
        super(clientIndex, GLXOpCode.X_GLsop_EndList, sequenceNumber, tag);
    }

    @NotNull
    @Override
    public GLEndListSingleCmd createRealRequest(Client client) {
        return new GLEndListSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glEndList");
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

        // With no fields of its own, equality depends only on the exact class and the base
        // comparison.
        return true;
    }

    @Override
    public int hashCode() {
        // This equals the base hash unchanged, which matches equals adding no fields.
        int result = super.hashCode();
        return result;
    }
}
