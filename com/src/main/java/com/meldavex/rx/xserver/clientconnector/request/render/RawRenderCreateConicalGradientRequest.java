/*
 * Carries a RENDER CreateConicalGradient request as decoded: the id of the picture to create, the
 * gradient centre and angle, a stop count, and arrays of stop positions and colours. The
 * constructor stores every value as given and does not check that nStops matches either array
 * length. createRealRequest hands the whole record to the server-side request for a Client.
 * Tracing, equality and hashing all walk the six fields in the same order, which keeps equal
 * requests hashing alike.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderCreateConicalGradientRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderCreateConicalGradient request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderCreateConicalGradientRequest extends RawExtensionRequest<RenderOpCode> {

    @NotNull public final RawPICTURE pid;

    @NotNull public final RawPOINTFIXED center;

    @NotNull public final RawFIXED angle;

    /**
     * Unsigned 32-bit count held in a signed int, so a count above 2147483647 reads as negative in
     * Java.
     */
    @CARD32 public final int nStops;

    /**
     * Stop positions in wire order, stored as passed and not copied.
     */
    @NotNull public final RawFIXED[] stops;

    @NotNull public final RawCOLOR[] colors;

    public RawRenderCreateConicalGradientRequest(int clientIndex, long sequenceNumber, @NotNull RawPICTURE pid, @NotNull RawPOINTFIXED center, @NotNull RawFIXED angle, int nStops, @NotNull RawFIXED[] stops, @NotNull RawCOLOR[] colors) {
        // Fixes the base request to the RENDER major opcode and the CreateConicalGradient minor
        // opcode, so only the client index and sequence number vary per instance.
        super(clientIndex, OpCode.RENDER, RenderOpCode.CreateConicalGradient, sequenceNumber);

        this.pid = pid;
        this.center = center;
        this.angle = angle;
        this.nStops = nStops;
        this.stops = stops;
        this.colors = colors;
    }

    @NotNull
    @Override
    public RenderCreateConicalGradientRequest createRealRequest(Client client) {
        return new RenderCreateConicalGradientRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        pid.debugString(t, "pid");
        center.debugString(t, "center");
        angle.debugString(t, "angle");
        // The count is traced on its own, separately from the two arrays, so the count and the
        // array contents can be read side by side.
        t.decimal("nStops", nStops);
        t.array("stops", stops);
        t.array("colors", colors);
    }

    @Override
    public int getCreatingResourceID() {
        // The picture id is the resource this request creates.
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

        RawRenderCreateConicalGradientRequest that = (RawRenderCreateConicalGradientRequest) o;

        // Compares the count as a number and both arrays element by element; any single difference
        // makes the requests unequal.
        return pid.equals(that.pid)
                && center.equals(that.center)
                && angle.equals(that.angle)
                && nStops == that.nStops
                && Arrays.equals(stops, that.stops)
                && Arrays.equals(colors, that.colors);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pid.hashCode();
        result = 31 * result + center.hashCode();
        result = 31 * result + angle.hashCode();
        // nStops enters the hash as its raw int, so a count that reads as negative still hashes
        // deterministically, and overflow in the running product just wraps.
        result = 31 * result + nStops;
        result = 31 * result + Arrays.hashCode(stops);
        result = 31 * result + Arrays.hashCode(colors);
        return result;
    }
}
