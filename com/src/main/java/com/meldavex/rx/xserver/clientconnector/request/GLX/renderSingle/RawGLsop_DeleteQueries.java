/*
 * Represents a decoded glDeleteQueries single-op request whose arguments are a count and an array
 * of ids held directly as fields. The base keeps the envelope and a fixed opcode.
 * createRealRequest passes this instance to a new command for the client. Tracing prints the count
 * and then the array, and equality and hashing use the array's contents, not its identity.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLDeleteQueriesSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_DeleteQueries request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_DeleteQueries extends RawGLXTaggedRequest {

    /**
     * This is the count as read, kept apart from ids; nothing here requires it to equal
     * ids.length, and equals compares both.
     */
    @INT32 public final int n;

    /**
     * The constructor stores the caller's array without copying it, so later changes to that array
     * change equals and hashCode; treat it as fixed once it is constructed.
     */
    @NotNull public final int[] ids;

    public RawGLsop_DeleteQueries(int clientIndex, long sequenceNumber, int tag, int n, @NotNull int[] ids) {
        super(clientIndex, GLXOpCode.X_GLsop_DeleteQueries, sequenceNumber, tag);

        this.n = n;
        this.ids = ids;
    }

    @NotNull
    @Override
    public GLDeleteQueriesSingleCmd createRealRequest(Client client) {
        return new GLDeleteQueriesSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glDeleteQueries");
        t.decimal("n", n);
        t.array("ids", ids);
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

        RawGLsop_DeleteQueries that = (RawGLsop_DeleteQueries) o;

        // Arrays.equals compares the arrays element by element, so separate arrays with the same
        // ids count as equal.
        return n == that.n
                && Arrays.equals(ids, that.ids);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + n;
        // Arrays.hashCode hashes the contents, which matches equals; for example, the ids {1,2}
        // hash to 31*(31*1+1)+2 = 994.
        result = 31 * result + Arrays.hashCode(ids);
        return result;
    }
}
