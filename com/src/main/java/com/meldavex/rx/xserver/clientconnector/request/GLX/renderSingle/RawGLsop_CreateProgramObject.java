/*
 * Represents one decoded glCreateProgramObject single-op request, with the envelope held by the
 * tagged-request base and the GL arguments held in a payload object. A command object is built
 * from it for a specific client. The trace, equals and hashCode methods each defer to the base
 * first and then add the payload.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateProgramObject;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLCreateProgramObjectSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_CreateProgramObject request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_CreateProgramObject extends RawGLXTaggedRequest {

    @NotNull public final RawGL_CreateProgramObject data;

    public RawGLsop_CreateProgramObject(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_CreateProgramObject data) {
        // The opcode constant used here carries an ARB suffix, while the trace label below does
        // not, so the two names differ on purpose.
        super(clientIndex, GLXOpCode.X_GLsop_CreateProgramObjectARB, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLCreateProgramObjectSingleCmd createRealRequest(Client client) {
        // The command receives this request itself, so the payload it sees is exactly the object
        // stored in data.
        return new GLCreateProgramObjectSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glCreateProgramObject");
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
        // If the base fields differ, the method returns false before the payload is consulted.
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_CreateProgramObject that = (RawGLsop_CreateProgramObject) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This stays consistent with equals because it uses the same two parts, base and payload,
        // in the same order.
        result = 31 * result + data.hashCode();
        return result;
    }
}
