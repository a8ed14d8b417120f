/*
 * Holds a decoded Render CreateLinearGradient request: the id of the picture to create, two
 * fixed-point end points, and nStops stops split over two arrays of equal length. Both arrays
 * carry the length expression "that.nStops", so whatever reads these annotations sizes each array
 * from the count field. equals and hashCode treat the arrays by content through java.util.Arrays.
 * The trace writes each array element under its index. getCreatingResourceID reports pid's value.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.render.request.RenderCreateLinearGradientRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawRenderCreateLinearGradientRequest extends RawExtensionRequest<RenderOpCode> {
    @NotNull public final RawPICTURE pid;
    @NotNull public final RawPOINTFIXED point1;
    @NotNull public final RawPOINTFIXED point2;

    /**
     * This is the stop count; stops and colors each hold this many elements on the wire.
     */
    @CARD32
    public final int nStops;

    /**
     * The expression is the element count, so with nStops 3 the request carries three RawFIXED
     * stops followed by three RawCOLOR values.
     */
    @OBJECT_ARRAY(value = "that.nStops")
    public final RawFIXED[] stops;

    @OBJECT_ARRAY(value = "that.nStops")
    public final RawCOLOR[] colors;

    public RawRenderCreateLinearGradientRequest(int clientIndex, long sequence, @NotNull RawPICTURE pid,
                                                @NotNull RawPOINTFIXED point1, @NotNull RawPOINTFIXED point2,
                                                int nStops, RawFIXED[] stops, RawCOLOR[] colors) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.CreateLinearGradient, sequence);

        this.pid = pid;
        this.point1 = point1;
        this.point2 = point2;
        this.nStops = nStops;
        // The arrays are stored by reference, so changing an element later changes equals and
        // hashCode for this request.
        this.stops = stops;
        this.colors = colors;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;
        if (!super.equals(that)) return false;

        RawRenderCreateLinearGradientRequest thatRequest = (RawRenderCreateLinearGradientRequest)that;

        // nStops is compared first because it is a cheap int check; arrays with different counts
        // are rejected before any element is compared.
        if (nStops != thatRequest.nStops) return false;
        if (!pid.equals(thatRequest.pid)) return false;
        if (!point1.equals(thatRequest.point1)) return false;
        if (!point2.equals(thatRequest.point2)) return false;
        // Arrays.equals compares element by element and in order, and two null arrays count as
        // equal, so the same stops in another order give a different request.
        if (!Arrays.equals(colors, thatRequest.colors)) return false;
        if (!Arrays.equals(stops, thatRequest.stops)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pid.hashCode();
        result = 31 * result + point1.hashCode();
        result = 31 * result + point2.hashCode();
        result = 31 * result + nStops;
        // Arrays.hashCode is content-based, which keeps hashCode consistent with the Arrays.equals
        // checks in equals.
        result = 31 * result + Arrays.hashCode(stops);
        result = 31 * result + Arrays.hashCode(colors);
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new RenderCreateLinearGradientRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // pid is traced with its own default label, while the two points are given explicit names
        // below.
        pid.debugString(protocolDebugBuilder);

        point1.debugString(protocolDebugBuilder, "point1");
        point2.debugString(protocolDebugBuilder, "point2");

        protocolDebugBuilder.decimal("nStops", nStops);

        // iteration calls debugElement once per element, and each stop is labelled by its index as
        // a string, such as "0" or "1".
        protocolDebugBuilder.iteration("stops", stops, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, @NotNull Object o) {
                // The cast matches the element type of the stops array that was passed in.
                RawFIXED fixed = (RawFIXED)o;
                fixed.debugString(protocolDebugBuilder, Integer.toString(i));
            }
        });

        protocolDebugBuilder.iteration("colors", colors, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, @NotNull Object o) {
                RawCOLOR color = (RawCOLOR)o;
                color.debugString(protocolDebugBuilder, Integer.toString(i));
            }
        });
    }

    @Override
    public int getCreatingResourceID() {
        // This is the id of the picture that the gradient request creates.
        return pid.value;
    }
}
