/*
 * Holds one decoded glGetQueryObjectiv single request, two 32-bit values that sit directly in this
 * class rather than in a payload object, and turns it into GLGetQueryObjectivSingleCmd. The
 * constructor forwards the client index, sequence number and render context tag, with a fixed
 * opcode, to RawGLXTaggedRequest. traceExtensionRequestData prints both values in decimal after a
 * label. equals and hashCode check the base state first and then id and pname in that order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetQueryObjectivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetQueryObjectiv request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetQueryObjectiv extends RawGLXTaggedRequest {

    /**
     * A CARD32 value from the request, held in a signed Java int.
     */
    @CARD32 public final int id;

    /**
     * Second CARD32 value; its order relative to id is significant for hashCode.
     */
    @CARD32 public final int pname;

    public RawGLsop_GetQueryObjectiv(int clientIndex, long sequenceNumber, int renderContextTag, int id, int pname) {
        // The opcode is fixed to X_GLsop_GetQueryObjectiv; the caller supplies only the envelope
        // and the two values.
        super(clientIndex, GLXOpCode.X_GLsop_GetQueryObjectiv, sequenceNumber, renderContextTag);

        this.id = id;
        this.pname = pname;
    }

    @NotNull
    @Override
    public GLGetQueryObjectivSingleCmd createRealRequest(Client client) {
        // The command receives this instance and reads id and pname from it.
        return new GLGetQueryObjectivSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glGetQueryObjectiv");
        // Both values are printed with decimal after the label, in the same order as the fields.
        t.decimal("id", id);
        t.decimal("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetQueryObjectiv that = (RawGLsop_GetQueryObjectiv) o;

        // Primitive comparison; both fields must match exactly.
        return id == that.id
                && pname == that.pname;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Order matters: with a base hash of 1, id 5 and pname 2 give 31 * (31 + 5) + 2 = 1118,
        // while id 2 and pname 5 give 1028.
        result = 31 * result + id;
        result = 31 * result + pname;
        return result;
    }
}
