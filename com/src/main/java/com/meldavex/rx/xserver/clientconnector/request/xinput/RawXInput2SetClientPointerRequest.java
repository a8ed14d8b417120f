/*
 * Represents a decoded XInput2 set-client-pointer request: a window and a device id, tagged with
 * the XINPUT major and XInput2SetClientPointer minor opcodes. createRealRequest builds the
 * server-side XInput2SetClientPointerRequest from this object and a client. equals and hashCode
 * give it value semantics over the base fields plus the window and device id, and
 * traceExtensionRequestData prints both for protocol tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2SetClientPointerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInput2SetClientPointerRequest extends RawExtensionRequest<XInputOpCode>
{
    @NotNull
    public final RawWINDOW window;

    @CARD16
    public final int deviceID;

    @PAD16
    private static final int pad = 0;

    public RawXInput2SetClientPointerRequest(
        final int clientIndex,
        final long sequenceNumber,
        @NotNull final RawWINDOW window,
        final int deviceID)
    {
        super(
            clientIndex,
            OpCode.XINPUT,
            XInputOpCode.XInput2SetClientPointer,
            sequenceNumber);

        this.window = window;
        this.deviceID = deviceID;
    }


    @Override
    @NotNull
    public XInput2SetClientPointerRequest createRealRequest(final Client client)
    {
        return new XInput2SetClientPointerRequest(client, this);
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

        final RawXInput2SetClientPointerRequest that = (RawXInput2SetClientPointerRequest) o;

        // The int comparison runs first, so the window's equals is only called when the device ids
        // already match.
        return this.deviceID == that.deviceID
               &&
               this.window.equals(that.window);
    }


    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + this.window.hashCode();
        // With base hash h, window hash w and device id 3, the result is 31*(31h+w)+3 =
        // 961h+31w+3.
        result = 31 * result + this.deviceID;
        return result;
    }


    @Override
    public void traceExtensionRequestData(
            @NotNull final ProtocolDebugBuilder protocolDebugBuilder)
    {
        // The window appends its own debug entry before the device id, following field order.
        this.window.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("device-id", this.deviceID);
    }
}
