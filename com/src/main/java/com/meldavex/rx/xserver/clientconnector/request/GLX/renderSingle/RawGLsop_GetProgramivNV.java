/*
 * Holds one decoded glGetProgramivNV single request and turns it into GLGetProgramivNVSingleCmd.
 * The constructor takes the tag under the name renderContextTag and forwards it, together with the
 * client index, sequence number and a fixed opcode, to RawGLXTaggedRequest. The decoded body sits
 * in one final field of the NV payload type. traceExtensionRequestData adds a label and the
 * payload trace, and equals and hashCode combine the base state with the payload.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramivNV;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramivNVSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetProgramivNV request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetProgramivNV extends RawGLXTaggedRequest {

    /**
     * NV-specific payload, distinct from the type used by the plain and ARB requests; held by
     * reference.
     */
    @NotNull public final RawGL_GetProgramivNV data;

    public RawGLsop_GetProgramivNV(int clientIndex, long sequenceNumber, int renderContextTag, @NotNull RawGL_GetProgramivNV data) {
        // renderContextTag fills the same base-class slot that the sibling requests pass as their
        // tag.
        super(clientIndex, GLXOpCode.X_GLsop_GetProgramivNV, sequenceNumber, renderContextTag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLGetProgramivNVSingleCmd createRealRequest(Client client) {
        // A new command is built per call and is given this request.
        return new GLGetProgramivNVSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        // The label follows the base trace output, and the payload's own fields follow the label.
        t.label("glGetProgramivNV");
        data.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Instances of any other class, even one carrying the same base state, are never equal to
        // this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetProgramivNV that = (RawGLsop_GetProgramivNV) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For a base hash of 6 and a payload hash of 4 the result is 31 * 6 + 4 = 190.
        result = 31 * result + data.hashCode();
        return result;
    }
}
