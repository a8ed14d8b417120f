/*
 * Holds one decoded glIsQuery single request with a single query id. createRealRequest builds a
 * GLIsQuerySingleCmd from it. Tracing and comparison cover the base fields and then the id.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsQuerySingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_IsQuery request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_IsQuery extends RawGLXTaggedRequest {

    /**
     * Declared INT32, so negative ids are kept as they are and traced as negative decimals.
     */
    @INT32 public final int id;

    public RawGLsop_IsQuery(int clientIndex, long sequenceNumber, int tag, int id) {
        // The opcode is always X_GLsop_IsQuery, whatever the caller read.
        super(clientIndex, GLXOpCode.X_GLsop_IsQuery, sequenceNumber, tag);

        this.id = id;
    }

    @NotNull
    @Override
    public GLIsQuerySingleCmd createRealRequest(Client client) {
        // Every call returns a new command that reads the id from this request.
        return new GLIsQuerySingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The base fields are traced first, then the label and the id.
        super.traceExtensionRequestData(t);
        t.label("glIsQuery");
        t.decimal("id", id);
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

        RawGLsop_IsQuery that = (RawGLsop_IsQuery) o;

        // Only the id is left to compare once the base class has matched the envelope.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A base hash of 2 and an id of -1 give 31*2-1 = 61, because negative ids are added as
        // they are.
        result = 31 * result + id;
        return result;
    }
}
