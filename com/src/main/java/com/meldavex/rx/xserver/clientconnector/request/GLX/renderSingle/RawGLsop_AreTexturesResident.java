/*
 * Wraps one decoded glAreTexturesResident single-op request: the envelope values go to the shared
 * tagged-request base with a fixed opcode, and the GL arguments stay together in one payload
 * object. createRealRequest turns it into a command for a given client. Tracing appends the
 * payload after the inherited output, and equality and hashing combine base state with the
 * payload.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AreTexturesResident;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLAreTexturesResidentSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_AreTexturesResident request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_AreTexturesResident extends RawGLXTaggedRequest {

    @NotNull public final RawGL_AreTexturesResident data;

    public RawGLsop_AreTexturesResident(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_AreTexturesResident data) {
        // The opcode is fixed by this class, so the caller supplies only the client index,
        // sequence number and tag.
        super(clientIndex, GLXOpCode.X_GLsop_AreTexturesResident, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLAreTexturesResidentSingleCmd createRealRequest(Client client) {
        return new GLAreTexturesResidentSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glAreTexturesResident");
        data.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // This needs an exact class match, so a subclass instance with the same fields never
        // compares equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_AreTexturesResident that = (RawGLsop_AreTexturesResident) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a base hash of 5 and a payload hash of 7, the result is 31*5+7 = 162.
        result = 31 * result + data.hashCode();
        return result;
    }
}
