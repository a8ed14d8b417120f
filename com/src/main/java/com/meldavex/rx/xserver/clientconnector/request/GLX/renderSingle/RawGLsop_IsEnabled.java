/*
 * Holds one decoded glIsEnabled single request, whose only argument is the pname word.
 * createRealRequest builds a GLIsEnabledSingleCmd from it. Tracing and comparison cover the base
 * fields and then pname.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsEnabledSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_IsEnabled request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_IsEnabled extends RawGLXTaggedRequest {

    /**
     * A CARD32 kept in a signed Java int, so wire values of 2^31 or more are negative in Java
     * arithmetic. Comparison and hashing use the raw bits.
     */
    @CARD32 public final int pname;

    public RawGLsop_IsEnabled(int clientIndex, long sequenceNumber, int tag, int pname) {
        // The opcode is fixed to X_GLsop_IsEnabled for every instance.
        super(clientIndex, GLXOpCode.X_GLsop_IsEnabled, sequenceNumber, tag);

        this.pname = pname;
    }

    @NotNull
    @Override
    public GLIsEnabledSingleCmd createRealRequest(Client client) {
        // Each call returns a new command built around this raw request.
        return new GLIsEnabledSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The envelope is traced before the label so that each request's trace starts the same
        // way.
        super.traceExtensionRequestData(t);
        t.label("glIsEnabled");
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

        RawGLsop_IsEnabled that = (RawGLsop_IsEnabled) o;

        // A plain int comparison, so the signedness of the CARD32 does not matter here.
        return pname == that.pname;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The raw int is added directly: a base hash of 1 and pname 5 give 31*1+5 = 36.
        result = 31 * result + pname;
        return result;
    }
}
