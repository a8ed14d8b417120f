/*
 * Holds one decoded GLX single request whose body is a GetProgramEnvParameterdv payload, along
 * with the client index, sequence number and context tag given to the superclass.
 * createRealRequest wraps this object in the command that executes it for a client.
 * traceExtensionRequestData writes the superclass fields and then the payload's own trace. equals
 * and hashCode compare header and payload by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramEnvParameterdv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramEnvParameterdvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetProgramEnvParameterdv extends RawGLXTaggedRequest {
    /**
     * Decoded request body; its equals and hashCode are used by this class, so request equality
     * follows payload equality.
     */
    @NotNull
    public final RawGL_GetProgramEnvParameterdv data;

    public RawGLsop_GetProgramEnvParameterdv(int clientIndex, long sequenceNumber, int tag,
            @NotNull RawGL_GetProgramEnvParameterdv data) {
        super(clientIndex, GLXOpCode.X_GLsop_GetProgramEnvParameterdv, sequenceNumber, tag);
        this.data = data;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new GLGetProgramEnvParameterdvSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        data.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Only an object of exactly this class can be equal, so a sibling request type with the
        // same header fields never matches.
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;
        RawGLsop_GetProgramEnvParameterdv that = (RawGLsop_GetProgramEnvParameterdv) o;
        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The payload hash is mixed in after the superclass hash, e.g. superclass hash 2 and
        // payload hash 10 give 31 * 2 + 10 = 72.
        result = 31 * result + data.hashCode();
        return result;
    }
}
