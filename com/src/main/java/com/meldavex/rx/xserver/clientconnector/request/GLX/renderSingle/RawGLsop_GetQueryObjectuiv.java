/*
 * Holds one decoded glGetQueryObjectuiv single request, two 32-bit values kept directly in this
 * class, and turns it into GLGetQueryObjectuivSingleCmd. The constructor passes the client index,
 * sequence number and render context tag, along with a fixed opcode, to RawGLXTaggedRequest.
 * traceExtensionRequestData prints both values in decimal after a label. It mirrors the signed
 * GetQueryObjectiv request field for field, and only the opcode, the class and the command built
 * tell the two apart.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetQueryObjectuivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetQueryObjectuiv request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetQueryObjectuiv extends RawGLXTaggedRequest {

    /**
     * CARD32 value stored in a signed int; no conversion happens here.
     */
    @CARD32 public final int id;

    /**
     * Second CARD32 value, folded into the hash after id.
     */
    @CARD32 public final int pname;

    public RawGLsop_GetQueryObjectuiv(int clientIndex, long sequenceNumber, int renderContextTag, int id, int pname) {
        // X_GLsop_GetQueryObjectuiv is fixed here and is what separates this request from the
        // signed variant with the same fields.
        super(clientIndex, GLXOpCode.X_GLsop_GetQueryObjectuiv, sequenceNumber, renderContextTag);

        this.id = id;
        this.pname = pname;
    }

    @NotNull
    @Override
    public GLGetQueryObjectuivSingleCmd createRealRequest(Client client) {
        // Each call yields a new command that reads id and pname from this instance.
        return new GLGetQueryObjectuivSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glGetQueryObjectuiv");
        t.decimal("id", id);
        t.decimal("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class test keeps a GetQueryObjectiv request with identical values from
        // comparing equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetQueryObjectuiv that = (RawGLsop_GetQueryObjectuiv) o;

        // Both ints must match exactly after the base state has matched.
        return id == that.id
                && pname == that.pname;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a base hash of 1, id 5 and pname 2 give 31 * 36 + 2 = 1118; swapping the values
        // gives 1028.
        result = 31 * result + id;
        result = 31 * result + pname;
        return result;
    }
}
