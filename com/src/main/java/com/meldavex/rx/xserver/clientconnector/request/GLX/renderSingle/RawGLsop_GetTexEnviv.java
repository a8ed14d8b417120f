/*
 * Holds a texture-environment integer query: a target and a parameter name, bound to a GLX context
 * by the tag. The constructor sends the opcode, sequence number and tag to the base class.
 * createRealRequest produces the GLGetTexEnvivSingleCmd that executes it. The trace, equality and
 * hashing all extend the base behaviour with the two ints.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetTexEnvivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetTexEnviv request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetTexEnviv extends RawGLXTaggedRequest {

    /**
     * A plain int with no width annotation. Whatever the decoder passes is kept and printed as it
     * is.
     */
    public final int target;

    public final int pname;

    public RawGLsop_GetTexEnviv(int clientIndex, long sequenceNumber, int tag, int target, int pname) {
        super(clientIndex, GLXOpCode.X_GLsop_GetTexEnviv, sequenceNumber, tag);

        this.target = target;
        this.pname = pname;
    }

    @NotNull
    @Override
    public GLGetTexEnvivSingleCmd createRealRequest(Client client) {
        // The command keeps a reference to this object, so target and pname reach it without being
        // copied into parameters.
        return new GLGetTexEnvivSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glGetTexEnviv");
        // Both fields are printed after the label in declaration order, target then pname.
        t.decimal("target", target);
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

        RawGLsop_GetTexEnviv that = (RawGLsop_GetTexEnviv) o;

        // Both ints must match exactly, and only after the base fields have already matched.
        return target == that.target
                && pname == that.pname;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        // The same 31-multiplier fold as equals' order. For target 5 and pname 0 on base hash h,
        // the result is (31*h+5)*31.
        result = 31 * result + pname;
        return result;
    }
}
