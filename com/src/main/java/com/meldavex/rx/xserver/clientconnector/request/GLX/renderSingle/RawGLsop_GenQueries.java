/*
 * Holds one decoded GLsop_GenQueries request whose payload is a single count n. The envelope is
 * stored by RawGLXTaggedRequest under this request's opcode. createRealRequest produces a
 * GLGenQueriesSingleCmd that reads n from here. Trace, equality and hash each extend the base
 * class's result with n.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGenQueriesSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GenQueries request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GenQueries extends RawGLXTaggedRequest {

    /**
     * Kept as a signed 32-bit value with no bounds check, so zero or negative counts reach the
     * command unchanged.
     */
    @INT32 public final int n;

    public RawGLsop_GenQueries(int clientIndex, long sequenceNumber, int tag, int n) {
        // The class fixes the opcode; the caller provides only the remaining envelope values.
        super(clientIndex, GLXOpCode.X_GLsop_GenQueries, sequenceNumber, tag);

        this.n = n;
    }

    @NotNull
    @Override
    public GLGenQueriesSingleCmd createRealRequest(Client client) {
        // The command keeps this request and takes n from it.
        return new GLGenQueriesSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glGenQueries");
        // Decimal output shows a negative n with its sign.
        t.decimal("n", n);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // n is compared only once the envelope has matched.
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GenQueries that = (RawGLsop_GenQueries) o;

        return n == that.n;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash 7 and n 3 this gives 31*7 + 3 = 220.
        result = 31 * result + n;
        return result;
    }
}
