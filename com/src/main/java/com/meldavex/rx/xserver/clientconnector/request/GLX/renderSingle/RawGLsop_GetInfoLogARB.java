/*
 * Wraps a RawGL_GetInfoLog payload in a tagged GLX request using the X_GLsop_GetInfoLogARB opcode
 * and creates a GLGetInfoLogARBSingleCmd from it for a client. Tracing, equality and hashing all
 * delegate the request-specific part to the payload object, so its contents count only as far as
 * its own equals, hashCode and debugString use them.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetInfoLog;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetInfoLogARBSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetInfoLogARB extends RawGLXTaggedRequest {
    /**
     * Must not be null, since equals, hashCode and tracing dereference it without a check.
     */
    public final @NotNull RawGL_GetInfoLog data;

    public RawGLsop_GetInfoLogARB(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_GetInfoLog data) {
        super(clientIndex, GLXOpCode.X_GLsop_GetInfoLogARB, sequenceNumber, tag);
        this.data = data;
    }

    @Override
    public @NotNull Request createRealRequest(Client client) {
        return new GLGetInfoLogARBSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        data.debugString(protocolDebugBuilder);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLsop_GetInfoLogARB that = (RawGLsop_GetInfoLogARB) o;

        // After the class and base checks, equality rests entirely on the payload.
        return data.equals(that.data);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }
}
