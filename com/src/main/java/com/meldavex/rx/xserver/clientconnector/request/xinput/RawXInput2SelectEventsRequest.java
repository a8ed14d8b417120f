/*
 * Carries a decoded XInput2 select-events request under the XINPUT / XInput2SelectEvents opcodes:
 * a target window and a counted array of per-device event masks. The constructor stores the mask
 * count returned by RawUtil.isCARD16 and keeps the mask array reference as given.
 * createRealRequest hands this object and a client to the server-side XInput2SelectEventsRequest.
 * equals and hashCode cover the window, the count and every mask element.
 * traceExtensionRequestData writes the window and the count, then each mask under its own label.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_EVENT_MASK;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2SelectEventsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawXInput2SelectEventsRequest extends RawExtensionRequest<XInputOpCode>
{
    @NotNull
    public final RawWINDOW window;

    @CARD16
    public final int numDeviceMasks;

    @PAD16
    private static final int pad = 0;

    @NotNull
    @OBJECT_ARRAY("that.numDeviceMasks")
    public final RawXI_EVENT_MASK[] deviceMasks;

    public RawXInput2SelectEventsRequest(
        final int clientIndex,
        final long sequenceNumber,
        @NotNull final RawWINDOW window,
        final int numDeviceMasks,
        @NotNull final RawXI_EVENT_MASK[] deviceMasks)
    {
        super(
            clientIndex,
            OpCode.XINPUT,
            XInputOpCode.XInput2SelectEvents,
            sequenceNumber);

        this.window = window;
        // The count stored is the value returned by RawUtil.isCARD16, not the raw argument.
        this.numDeviceMasks = RawUtil.isCARD16(numDeviceMasks);
        // The array is kept by reference, so later writes to the caller's array show up here, in
        // equals and in hashCode.
        this.deviceMasks = deviceMasks;
    }


    @Override
    @NotNull
    public XInput2SelectEventsRequest createRealRequest(final Client client)
    {
        return new XInput2SelectEventsRequest(client, this);
    }


    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        final RawXInput2SelectEventsRequest that = (RawXInput2SelectEventsRequest) o;

        return this.numDeviceMasks == that.numDeviceMasks
               &&
               this.window.equals(that.window)
               &&
               Arrays.equals(this.deviceMasks, that.deviceMasks);
    }


    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + this.window.hashCode();
        result = 31 * result + this.numDeviceMasks;
        // Arrays.hashCode uses the same element-wise rule, which keeps the hash consistent with
        // equals; an empty array contributes 1.
        result = 31 * result + Arrays.hashCode(this.deviceMasks);
        return result;
    }


    @Override
    public void traceExtensionRequestData(
            @NotNull final ProtocolDebugBuilder protocolDebugBuilder)
    {
        this.window.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("num-masks", this.numDeviceMasks);
        protocolDebugBuilder.iteration("masks", this.deviceMasks, new IArrayElementDebug()
        {
            @Override
            public void debugElement(final int index, final Object object)
            {
                // The builder calls this once per element with its index. The element arrives as
                // Object and is cast back to RawXI_EVENT_MASK, so its fields print under a
                // separating label.
                protocolDebugBuilder.label("--- mask " + index + " ---");
                ((RawXI_EVENT_MASK) object).debugString(protocolDebugBuilder);
            }
        });
    }
}
