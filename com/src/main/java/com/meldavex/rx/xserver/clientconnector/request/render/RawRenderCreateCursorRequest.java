/*
 * Holds one Render CreateCursor request as decoded from a client, before it becomes a server-side
 * request. The constructor fixes the opcode pair to RENDER and CreateCursor and stores the new
 * cursor id, the source picture and the x and y coordinates. equals and hashCode combine these
 * four fields with whatever RawExtensionRequest itself compares. createRealRequest hands the
 * request on, and getCreatingResourceID reports the cursor being created.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.render.request.RenderCreateCursorRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 *  This request creates a cursor using a Picture object as the source.
 *
 */
public class RawRenderCreateCursorRequest extends RawExtensionRequest<RenderOpCode> {
    @NotNull public final RawCURSOR cursor;

    @NotNull public final RawPICTURE source;

    /**
     * CARD16 is the X protocol's unsigned 16-bit type, so an int holds its full range of 0 to
     * 65535 with no sign problem.
     */
    @CARD16
    public final int x;

    @CARD16
    public final int y;

    public RawRenderCreateCursorRequest(int clientIndex,
                                        long sequence, @NotNull RawCURSOR cursor,
                                        @NotNull RawPICTURE source, int x, int y)
    {
        // The opcode pair is fixed here, so callers supply only the client index and sequence
        // number for the header.
        super(clientIndex, OpCode.RENDER,
              RenderOpCode.CreateCursor, sequence);

        this.cursor = cursor;
        this.source = source;
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The header fields held by RawExtensionRequest are compared first, then this class's own
        // fields.
        if (!super.equals(o)) return false;

        RawRenderCreateCursorRequest that = (RawRenderCreateCursorRequest)o;

        if (x != that.x) return false;
        if (y != that.y) return false;
        if (!cursor.equals(that.cursor)) return false;
        if (!source.equals(that.source)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The same fields as equals are mixed in, so two equal requests always get the same hash.
        int result = super.hashCode();
        result = 31 * result + cursor.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        // The client and this decoded request go to RenderCreateCursorRequest, which builds the
        // executable request from them.
        return new RenderCreateCursorRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        cursor.debugString(protocolDebugBuilder, "cursor");
        source.debugString(protocolDebugBuilder, "source");
        protocolDebugBuilder.decimal("x", x);
        protocolDebugBuilder.decimal("y", y);
    }

    @Override
    public int getCreatingResourceID() {
        // The resource created is the new cursor, not the source picture, so the cursor's xid is
        // reported.
        return cursor.xid;
    }
}
