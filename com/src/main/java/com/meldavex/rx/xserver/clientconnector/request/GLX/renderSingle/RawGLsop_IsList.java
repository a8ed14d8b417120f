/*
 * Holds one decoded glIsList single request carrying a single list number. createRealRequest
 * builds a GLIsListSingleCmd from it. Tracing and comparison cover the base fields and then the
 * list number.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsListSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_IsList request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_IsList extends RawGLXTaggedRequest {

    /**
     * A CARD32 list name kept in a signed int. Values of 2^31 or more read as negative in Java,
     * but the bits are kept exactly.
     */
    @CARD32 public final int list;

    public RawGLsop_IsList(int clientIndex, long sequenceNumber, int tag, int list) {
        // The opcode is fixed to X_GLsop_IsList, so the caller supplies only the envelope values
        // and the list.
        super(clientIndex, GLXOpCode.X_GLsop_IsList, sequenceNumber, tag);

        this.list = list;
    }

    @NotNull
    @Override
    public GLIsListSingleCmd createRealRequest(Client client) {
        // Each call creates a new command that holds this raw request.
        return new GLIsListSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The envelope is traced first, then the label and the list in decimal.
        super.traceExtensionRequestData(t);
        t.label("glIsList");
        t.decimal("list", list);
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

        RawGLsop_IsList that = (RawGLsop_IsList) o;

        // The base class has already matched the envelope, so only the list number is left to
        // compare.
        return list == that.list;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For a base hash of 3 and list 10 the result is 31*3+10 = 103.
        result = 31 * result + list;
        return result;
    }
}
