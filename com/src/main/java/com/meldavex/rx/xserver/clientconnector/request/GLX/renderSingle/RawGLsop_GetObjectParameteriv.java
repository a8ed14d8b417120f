/*
 * Holds one decoded GLX single request whose body is a GetObjectParameteriv payload, together with
 * the client index, sequence number and context tag handed to the superclass. createRealRequest
 * builds the command that executes it for a client, traceExtensionRequestData writes the
 * superclass fields followed by the payload's own trace, and equals and hashCode compare header
 * and payload by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetObjectParameteriv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetObjectParameterivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetObjectParameteriv extends RawGLXTaggedRequest {
    /**
     * Decoded request body; its equals and hashCode take part in this request's equality, so two
     * requests match only when their payloads do.
     */
    @NotNull
    public final RawGL_GetObjectParameteriv data;

    public RawGLsop_GetObjectParameteriv(int clientIndex, long sequenceNumber, int tag,
            @NotNull RawGL_GetObjectParameteriv data) {
        super(clientIndex, GLXOpCode.X_GLsop_GetObjectParameterivARB, sequenceNumber, tag);
        this.data = data;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new GLGetObjectParameterivSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        data.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Demands the exact same class rather than instanceof, keeping equality symmetric among
        // the many request subclasses.
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;
        RawGLsop_GetObjectParameteriv that = (RawGLsop_GetObjectParameteriv) o;
        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }
}
