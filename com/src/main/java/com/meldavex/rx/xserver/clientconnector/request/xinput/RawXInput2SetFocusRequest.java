/*
 * Holds a decoded XInput2 set-focus request under the XINPUT / XInput2SetFocus opcodes: a window,
 * a timestamp and a device id. createRealRequest pairs it with a client to build the server-side
 * XInput2SetFocusRequest. equals and hashCode compare the base fields plus all three values.
 * traceExtensionRequestData prints the window, the time and the device id, in that order.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2SetFocusRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInput2SetFocusRequest extends RawExtensionRequest<XInputOpCode>
{
    @NotNull
    public final RawWINDOW window;

    @NotNull
    public final RawTIMESTAMP time;

    @CARD16
    public final int deviceID;

    @PAD16
    private static final int pad = 0;

    public RawXInput2SetFocusRequest(
        final int clientIndex,
        final long sequenceNumber,
        @NotNull final RawWINDOW window,
        @NotNull final RawTIMESTAMP time,
        final int deviceID)
    {
        super(
            clientIndex,
            OpCode.XINPUT,
            XInputOpCode.XInput2SetFocus,
            sequenceNumber);

        this.window = window;
        this.time = time;
        this.deviceID = deviceID;
    }


    @Override
    @NotNull
    public XInput2SetFocusRequest createRealRequest(final Client client)
    {
        return new XInput2SetFocusRequest(client, this);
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

        final RawXInput2SetFocusRequest that = (RawXInput2SetFocusRequest) o;

        // The comparison order differs from the hash order below. Both cover the same fields, so
        // equal requests still produce equal hashes.
        return this.deviceID == that.deviceID
               &&
               this.time.equals(that.time)
               &&
               this.window.equals(that.window);
    }


    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + this.window.hashCode();
        result = 31 * result + this.time.hashCode();
        // With base hash h, window hash w, time hash t and device id d, the result is
        // 29791h+961w+31t+d, taken modulo 2^32 by int wrap-around.
        result = 31 * result + this.deviceID;
        return result;
    }


    @Override
    public void traceExtensionRequestData(
            @NotNull final ProtocolDebugBuilder protocolDebugBuilder)
    {
        this.window.debugString(protocolDebugBuilder);
        // The window and the timestamp each append their own debug lines through their debugString
        // methods.
        this.time.debugString(protocolDebugBuilder);

        protocolDebugBuilder.decimal("device-id", this.deviceID);
    }
}
