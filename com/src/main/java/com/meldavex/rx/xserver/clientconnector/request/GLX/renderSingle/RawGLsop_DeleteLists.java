/*
 * Holds one decoded glDeleteLists single-op request with its two arguments stored as plain ints,
 * not in a payload object. The base keeps the envelope and a fixed opcode. createRealRequest hands
 * this instance to a new command for the client. The trace prints both values in decimal, and
 * equals and hashCode compare and mix them after the base state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLDeleteListsCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_DeleteLists request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_DeleteLists extends RawGLXTaggedRequest {

    /**
     * This is an unsigned 32-bit value held in a signed int, so wire values at or above 2^31
     * appear negative in Java arithmetic, although equality and hashing are unaffected.
     */
    @CARD32 public final int lists;

    /**
     * This is a signed 32-bit value taken as read, and no range check happens here, so zero or
     * negative values reach the command unchanged.
     */
    @INT32 public final int range;

    public RawGLsop_DeleteLists(int clientIndex, long sequenceNumber, int tag, int lists, int range) {
        super(clientIndex, GLXOpCode.X_GLsop_DeleteLists, sequenceNumber, tag);

        this.lists = lists;
        this.range = range;
    }

    @NotNull
    @Override
    public GLDeleteListsCmd createRealRequest(Client client) {
        return new GLDeleteListsCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glDeleteLists");
        t.decimal("lists", lists);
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
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_DeleteLists that = (RawGLsop_DeleteLists) o;

        // Primitive comparison is enough here, because both fields are ints with no reference
        // state.
        return lists == that.lists
                && range == that.range;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash h, lists 3 and range 2, the result is 31*(31*h+3)+2 = 961*h+95, and it
        // wraps on int overflow.
        result = 31 * result + lists;
        result = 31 * result + range;
        return result;
    }
}
