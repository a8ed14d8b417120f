/*
 * Holds the decoded fields of a RENDER AddTraps request: a target picture, a signed x/y offset and
 * an array of trapezoids. The constructor fixes the RENDER major opcode and the AddTraps minor
 * opcode. createRealRequest passes this object and the client to RenderAddTrapsRequest. The trace,
 * equals and hashCode methods use the same field order. The trap array is compared and hashed by
 * content.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRAP;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderAddTrapsRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderAddTraps request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderAddTrapsRequest extends RawExtensionRequest<RenderOpCode> {

    @NotNull public final RawPICTURE picture;

    /**
     * INT16 fits Java's signed short exactly, so offsets from -32768 to 32767 need no widening.
     */
    @INT16 public final short xOffset;

    @INT16 public final short yOffset;

    @NotNull public final RawTRAP[] traps;

    public RawRenderAddTrapsRequest(int clientIndex, long sequenceNumber, @NotNull RawPICTURE picture, short xOffset, short yOffset, @NotNull RawTRAP[] traps) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.AddTraps, sequenceNumber);

        this.picture = picture;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        // The array reference is stored without copying, so later changes to the caller's array
        // show through this field.
        this.traps = traps;
    }

    @NotNull
    @Override
    public RenderAddTrapsRequest createRealRequest(Client client) {
        return new RenderAddTrapsRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        picture.debugString(t, "picture");
        t.decimal("xOffset", xOffset);
        t.decimal("yOffset", yOffset);
        // The trap array goes to the builder's array method, which receives every element.
        t.array("traps", traps);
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

        RawRenderAddTrapsRequest that = (RawRenderAddTrapsRequest) o;

        // The offsets are compared as shorts and the traps by element with Arrays.equals; an empty
        // array equals only another empty array.
        return picture.equals(that.picture)
                && xOffset == that.xOffset
                && yOffset == that.yOffset
                && Arrays.equals(traps, that.traps);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + picture.hashCode();
        // A short widens to int with its sign, so an xOffset of -2 adds -2 to 31 times the running
        // result.
        result = 31 * result + xOffset;
        result = 31 * result + yOffset;
        result = 31 * result + Arrays.hashCode(traps);
        return result;
    }
}
