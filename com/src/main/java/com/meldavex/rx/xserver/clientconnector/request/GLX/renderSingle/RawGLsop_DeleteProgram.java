/*
 * Wraps one decoded glDeleteProgram single-op request: the tagged-request base keeps the envelope
 * with a fixed opcode, and the payload object keeps the GL arguments. A new command is built from
 * this instance for a given client. Tracing appends the label and the payload after the inherited
 * output, and equality and hashing combine base state with the payload.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteProgram;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLDeleteProgramSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_DeleteProgram request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_DeleteProgram extends RawGLXTaggedRequest {

    @NotNull public final RawGL_DeleteProgram data;

    public RawGLsop_DeleteProgram(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_DeleteProgram data) {
        // Only the client index, sequence number and tag vary between instances, because the
        // opcode is fixed by this class.
        super(clientIndex, GLXOpCode.X_GLsop_DeleteProgram, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLDeleteProgramSingleCmd createRealRequest(Client client) {
        // The command receives the whole request, so it can read both the envelope values and the
        // payload from it.
        return new GLDeleteProgramSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glDeleteProgram");
        data.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // An exact class check means this never equals the related delete-programs request, even
        // if the contents look alike.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_DeleteProgram that = (RawGLsop_DeleteProgram) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a base hash of 3 and a payload hash of 0 give 31*3+0 = 93.
        result = 31 * result + data.hashCode();
        return result;
    }
}
