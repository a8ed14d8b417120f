/*
 * Wraps one decoded glDeleteShader single-op request: the tagged-request base holds the envelope
 * and a fixed opcode, and the GL arguments sit in a payload object whose type name ends in NV.
 * createRealRequest builds a command around this instance for a client. Tracing, equality and
 * hashing each extend the base behaviour with the payload.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteShaderNV;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLDeleteShaderSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_DeleteShader request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_DeleteShader extends RawGLXTaggedRequest {

    /**
     * The payload type name carries an NV suffix that the class name and the trace label lack.
     */
    @NotNull public final RawGL_DeleteShaderNV data;

    public RawGLsop_DeleteShader(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_DeleteShaderNV data) {
        super(clientIndex, GLXOpCode.X_GLsop_DeleteShader, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLDeleteShaderSingleCmd createRealRequest(Client client) {
        // Every call yields a new command object that references this request.
        return new GLDeleteShaderSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glDeleteShader");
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
        // The base comparison comes first, so a mismatch in envelope state ends the check before
        // the payload is consulted.
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_DeleteShader that = (RawGLsop_DeleteShader) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a base hash of 4 and a payload hash of 1, the result is 31*4+1 = 125.
        result = 31 * result + data.hashCode();
        return result;
    }
}
