/*
 * Stores a RENDER CreateSolidFill request as decoded: the id of the picture to create and the
 * single colour it holds. The constructor tags the base request with the RENDER major and
 * CreateSolidFill minor opcodes, plus the client index and sequence number. createRealRequest
 * hands this record to the server-side request for a Client, and getCreatingResourceID reports the
 * picture id. The trace, equals and hashCode methods read pid and then color, in the same order.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderCreateSolidFillRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderCreateSolidFill request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderCreateSolidFillRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * Id of the picture the request creates, returned by getCreatingResourceID.
     */
    @NotNull public final RawPICTURE pid;

    /**
     * The one colour carried by the request.
     */
    @NotNull public final RawCOLOR color;

    public RawRenderCreateSolidFillRequest(int clientIndex, long sequenceNumber, @NotNull RawPICTURE pid, @NotNull RawCOLOR color) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.CreateSolidFill, sequenceNumber);

        this.pid = pid;
        this.color = color;
    }

    @NotNull
    @Override
    public RenderCreateSolidFillRequest createRealRequest(Client client) {
        return new RenderCreateSolidFillRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Fields are traced under their own names, pid first, matching the field order.
        pid.debugString(t, "pid");
        color.debugString(t, "color");
    }

    @Override
    public int getCreatingResourceID() {
        return pid.value;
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

        RawRenderCreateSolidFillRequest that = (RawRenderCreateSolidFillRequest) o;

        // Only these two fields decide equality beyond the base class, so a different colour with
        // the same pid is a different request.
        return pid.equals(that.pid)
                && color.equals(that.color);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a base hash of 1, a pid hash of 4 and a color hash of 6 the result is 31*(31*1+4)+6
        // = 1091.
        result = 31 * result + pid.hashCode();
        result = 31 * result + color.hashCode();
        return result;
    }
}
