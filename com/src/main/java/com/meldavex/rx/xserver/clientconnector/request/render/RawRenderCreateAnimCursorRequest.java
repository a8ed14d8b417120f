/*
 * Holds a RENDER CreateAnimCursor request decoded from a client: the id of the cursor to create
 * and an array of animation elements. The constructor tags the base request with the RENDER major
 * opcode, the CreateAnimCursor minor opcode, the client index and the sequence number.
 * createRealRequest later turns this raw record into the server-side request for a given Client.
 * The trace, resource id, equals and hashCode methods all read the same two fields, so a new field
 * must be added to each of them.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawANIMCURSORELT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderCreateAnimCursorRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderCreateAnimCursor request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderCreateAnimCursorRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * Id of the cursor the request creates; getCreatingResourceID reports its xid.
     */
    @NotNull public final RawCURSOR cursor;

    /**
     * Animation elements in wire order; the constructor keeps the caller's array itself, not a
     * copy.
     */
    @NotNull public final RawANIMCURSORELT[] cursors;

    public RawRenderCreateAnimCursorRequest(int clientIndex, long sequenceNumber, @NotNull RawCURSOR cursor, @NotNull RawANIMCURSORELT[] cursors) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.CreateAnimCursor, sequenceNumber);

        this.cursor = cursor;
        this.cursors = cursors;
    }

    @NotNull
    @Override
    public RenderCreateAnimCursorRequest createRealRequest(Client client) {
        return new RenderCreateAnimCursorRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        cursor.debugString(t, "cursor");
        t.array("cursors", cursors);
    }

    @Override
    public int getCreatingResourceID() {
        // Reports the cursor this request creates, read from the xid of the cursor field.
        return cursor.xid;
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

        RawRenderCreateAnimCursorRequest that = (RawRenderCreateAnimCursorRequest) o;

        // Arrays.equals compares the elements pairwise, so two requests whose elements are equal
        // and in the same order match even when the arrays are different objects.
        return cursor.equals(that.cursor)
                && Arrays.equals(cursors, that.cursors);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds each field in with the multiplier 31, and int overflow simply wraps; with a base
        // hash of 1, a cursor hash of 2 and an array hash of 3 the result is 31*(31*1+2)+3 = 1026.
        result = 31 * result + cursor.hashCode();
        result = 31 * result + Arrays.hashCode(cursors);
        return result;
    }
}
