/*
 * Represents a decoded glFlush single-op request that has no GL arguments: its state is the
 * envelope held in the tagged-request base with a fixed opcode. createRealRequest builds a command
 * around it for a client, and tracing appends only a label.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLFlushSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_Flush request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_Flush extends RawGLXTaggedRequest {

    /**
     * The fixed opcode separates this request from the other argument-free requests, which share
     * the same base constructor form.
     */
    public RawGLsop_Flush(int clientIndex, long sequenceNumber, int tag) {
        super(clientIndex, GLXOpCode.X_GLsop_Flush, sequenceNumber, tag);
    }

    @NotNull
    @Override
    public GLFlushSingleCmd createRealRequest(Client client) {
        return new GLFlushSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glFlush");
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

        // Because only the exact class and the base comparison decide equality, a finish request
        // with the same envelope is still unequal to this one.
        return true;
    }

    @Override
    public int hashCode() {
        // Since no fields are added, the hash is the base hash, so it matches equals.
        int result = super.hashCode();
        return result;
    }
}
