/*
 * Holds one decoded glGetQueryiv single request, a target and a pname kept as two 32-bit fields,
 * and turns it into GLGetQueryivSingleCmd. The constructor forwards the client index, sequence
 * number and render context tag, with a fixed opcode, to RawGLXTaggedRequest.
 * traceExtensionRequestData prints both values in decimal after a label. equals and hashCode check
 * the base state first and then target and pname, so equal requests always share a hash.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetQueryivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetQueryiv request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetQueryiv extends RawGLXTaggedRequest {

    /**
     * CARD32 value from the request, kept in a signed int.
     */
    @CARD32 public final int target;

    /**
     * Second CARD32 value; it follows target in the trace, in equals and in the hash.
     */
    @CARD32 public final int pname;

    public RawGLsop_GetQueryiv(int clientIndex, long sequenceNumber, int renderContextTag, int target, int pname) {
        // The opcode is always X_GLsop_GetQueryiv; the other envelope values come from the caller.
        super(clientIndex, GLXOpCode.X_GLsop_GetQueryiv, sequenceNumber, renderContextTag);

        this.target = target;
        this.pname = pname;
    }

    @NotNull
    @Override
    public GLGetQueryivSingleCmd createRealRequest(Client client) {
        // A new command is created on each call and given this instance.
        return new GLGetQueryivSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glGetQueryiv");
        // Both values are written in decimal, target first, after the label.
        t.decimal("target", target);
        t.decimal("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Only an object of exactly this class can be equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetQueryiv that = (RawGLsop_GetQueryiv) o;

        // Plain int comparison of both fields once the base state has matched.
        return target == that.target
                && pname == that.pname;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: base hash 2, target 3 and pname 4 give 31 * (62 + 3) + 4 = 2019.
        result = 31 * result + target;
        result = 31 * result + pname;
        return result;
    }
}
