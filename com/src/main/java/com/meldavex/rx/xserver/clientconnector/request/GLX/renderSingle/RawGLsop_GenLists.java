/*
 * Stores a decoded GLsop_GenLists request whose only payload is a 32-bit range count. The envelope
 * goes to RawGLXTaggedRequest with a fixed opcode. createRealRequest builds a GLGenListsSingleCmd
 * that reads range from this object. Tracing, equality and hashing all add range on top of the
 * base class's result.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGenListsSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GenLists request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GenLists extends RawGLXTaggedRequest {

    /**
     * Held as a signed int exactly as decoded; no range check is made here, so zero or negative
     * values pass through.
     */
    @INT32 public final int range;

    public RawGLsop_GenLists(int clientIndex, long sequenceNumber, int tag, int range) {
        // The opcode is chosen by the class, not by the caller.
        super(clientIndex, GLXOpCode.X_GLsop_GenLists, sequenceNumber, tag);

        this.range = range;
    }

    @NotNull
    @Override
    public GLGenListsSingleCmd createRealRequest(Client client) {
        // The command receives this request whole and reads range from it.
        return new GLGenListsSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glGenLists");
        // Printed in decimal, so a negative range shows with its sign.
        t.decimal("range", range);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The envelope must match before range is compared.
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GenLists that = (RawGLsop_GenLists) o;

        return range == that.range;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adds range directly; with base hash 10 and range 5 the result is 31*10 + 5 = 315.
        result = 31 * result + range;
        return result;
    }
}
