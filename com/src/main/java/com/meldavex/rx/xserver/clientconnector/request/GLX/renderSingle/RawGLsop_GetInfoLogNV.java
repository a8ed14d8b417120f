/*
 * Uses the same payload type as the ARB info-log request, but is built with the
 * X_GLsop_GetInfoLogNV opcode and turned into a GLGetInfoLogNVSingleCmd. Because equals compares
 * classes with getClass, an NV and an ARB request with equal payloads never compare equal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetInfoLog;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetInfoLogNVSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetInfoLogNV extends RawGLXTaggedRequest {
    /**
     * Must not be null: tracing, equality and hashing all call methods on it directly.
     */
    public final @NotNull RawGL_GetInfoLog data;

    public RawGLsop_GetInfoLogNV(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_GetInfoLog data) {
        super(clientIndex, GLXOpCode.X_GLsop_GetInfoLogNV, sequenceNumber, tag);
        this.data = data;
    }

    @Override
    public @NotNull Request createRealRequest(Client client) {
        return new GLGetInfoLogNVSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Unlike the histogram requests, no label is written here; the payload's debugString
        // decides what follows the base trace output.
        super.traceExtensionRequestData(protocolDebugBuilder);
        data.debugString(protocolDebugBuilder);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLsop_GetInfoLogNV that = (RawGLsop_GetInfoLogNV) o;

        return data.equals(that.data);

    }

    @Override
    public int hashCode() {
        // Folds the payload hash into the base hash with the usual multiplier of 31.
        int result = super.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }
}
