/*
 * Holds a decoded glCreateShaderObject single-op request. The tagged-request base keeps the
 * envelope and a fixed opcode, and a single payload object carries the GL arguments.
 * createRealRequest binds the request to a client by building a new command around this instance.
 * Tracing, equality and hashing all extend the base behaviour with the payload.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateShaderObject;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLCreateShaderObjectSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_CreateShaderObject request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_CreateShaderObject extends RawGLXTaggedRequest {

    @NotNull public final RawGL_CreateShaderObject data;

    public RawGLsop_CreateShaderObject(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_CreateShaderObject data) {
        // Like the program-object request, this uses the ARB-suffixed opcode constant, while the
        // class name and the trace label omit the suffix.
        super(clientIndex, GLXOpCode.X_GLsop_CreateShaderObjectARB, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLCreateShaderObjectSingleCmd createRealRequest(Client client) {
        // The command is built from this instance each time, so no state is kept between calls.
        return new GLCreateShaderObjectSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glCreateShaderObject");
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
        // The base comparison runs before the cast below, and the cast cannot fail because the
        // classes are already known to match.
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_CreateShaderObject that = (RawGLsop_CreateShaderObject) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a base hash of 2 and a payload hash of 10 give 31*2+10 = 72.
        result = 31 * result + data.hashCode();
        return result;
    }
}
