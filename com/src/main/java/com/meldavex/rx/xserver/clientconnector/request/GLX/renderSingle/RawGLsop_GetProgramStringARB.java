/*
 * Holds one decoded glGetProgramStringARB single request and turns it into
 * GLGetProgramStringARBSingleCmd. The constructor forwards the client index, sequence number and
 * tag, together with a fixed opcode, to RawGLXTaggedRequest, and keeps the decoded body in one
 * final field. traceExtensionRequestData appends a label and the payload's own debug output after
 * the base trace, and equals and hashCode combine the base state with the payload in the same way.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramStringARB;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramStringARBSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetProgramStringARB request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetProgramStringARB extends RawGLXTaggedRequest {

    /**
     * Payload decoded from the request body; held by reference.
     */
    @NotNull public final RawGL_GetProgramStringARB data;

    public RawGLsop_GetProgramStringARB(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_GetProgramStringARB data) {
        // The ARB opcode is chosen here, not by the caller.
        super(clientIndex, GLXOpCode.X_GLsop_GetProgramStringARB, sequenceNumber, tag);

        this.data = data;
    }

    @NotNull
    @Override
    public GLGetProgramStringARBSingleCmd createRealRequest(Client client) {
        // Returns a new command wrapping this instance each time it is called.
        return new GLGetProgramStringARBSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        // Comes after the base-class trace output and before the payload fields.
        t.label("glGetProgramStringARB");
        data.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // An object of any other class, including the NV string request, is rejected here before
        // any field comparison.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The base state has to match before the payload is looked at.
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetProgramStringARB that = (RawGLsop_GetProgramStringARB) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: base hash 5 and payload hash 1 give 31 * 5 + 1 = 156.
        result = 31 * result + data.hashCode();
        return result;
    }
}
