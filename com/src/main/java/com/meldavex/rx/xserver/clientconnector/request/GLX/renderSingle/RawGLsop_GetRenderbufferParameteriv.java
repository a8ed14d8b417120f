/*
 * Holds one decoded glGetRenderbufferParameteriv single request and turns it into
 * GLGetRenderbufferParameterivSingleCmd. The constructor fixes the opcode and hands the client
 * index, sequence number and tag to RawGLXTaggedRequest, keeping the decoded body in one final
 * payload field. traceExtensionRequestData writes a label and then the payload's own debug output
 * after the base trace. equals and hashCode both combine the base state with the payload, so they
 * agree on what makes two requests the same.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetRenderbufferParameteriv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetRenderbufferParameterivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetRenderbufferParameteriv request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetRenderbufferParameteriv extends RawGLXTaggedRequest {

    /**
     * Decoded request body; the reference is stored without a copy and is never reassigned.
     */
    @NotNull public final RawGL_GetRenderbufferParameteriv data;

    public RawGLsop_GetRenderbufferParameteriv(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_GetRenderbufferParameteriv data) {
        // The opcode comes from this class, so an instance always reports
        // X_GLsop_GetRenderbufferParameteriv.
        super(clientIndex, GLXOpCode.X_GLsop_GetRenderbufferParameteriv, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLGetRenderbufferParameterivSingleCmd createRealRequest(Client client) {
        // Builds a fresh command that holds this instance and reads the payload through it.
        return new GLGetRenderbufferParameterivSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        // The label sits between the base trace output and the payload fields.
        t.label("glGetRenderbufferParameteriv");
        data.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // An exact-class check rather than instanceof, so no subclass instance can be equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The payload is compared only after the base-class state matches.
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetRenderbufferParameteriv that = (RawGLsop_GetRenderbufferParameteriv) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Base hash 8 and payload hash 2 give 31 * 8 + 2 = 250; larger values wrap around in int
        // arithmetic.
        result = 31 * result + data.hashCode();
        return result;
    }
}
