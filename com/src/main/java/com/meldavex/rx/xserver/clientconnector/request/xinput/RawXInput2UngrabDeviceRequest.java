/*
 * Carries a decoded XInput2 ungrab-device request under the XINPUT / XInput2UngrabDevice opcodes:
 * a timestamp and a device id. createRealRequest pairs it with a client to build the server-side
 * XInput2UngrabDeviceRequest. equals and hashCode compare the base fields plus both values, and
 * traceExtensionRequestData prints the time and then the device id.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2UngrabDeviceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInput2UngrabDeviceRequest extends RawExtensionRequest<XInputOpCode>
{
    @NotNull
    public final RawTIMESTAMP time;

    @CARD16
    public final int deviceID;

    @PAD16
    private static final int pad = 0;

    public RawXInput2UngrabDeviceRequest(
        final int clientIndex,
        final long sequenceNumber,
        @NotNull final RawTIMESTAMP time,
        final int deviceID)
    {
        super(
            clientIndex,
            OpCode.XINPUT,
            XInputOpCode.XInput2UngrabDevice,
            sequenceNumber);

        this.time = time;
        this.deviceID = deviceID;
    }


    @Override
    @NotNull
    public XInput2UngrabDeviceRequest createRealRequest(final Client client)
    {
        return new XInput2UngrabDeviceRequest(client, this);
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

        final RawXInput2UngrabDeviceRequest that = (RawXInput2UngrabDeviceRequest) o;

        // Beyond the base fields, only the device id and the timestamp decide equality, and the
        // int is checked before the object comparison.
        return this.deviceID == that.deviceID
               &&
               this.time.equals(that.time);
    }


    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + this.time.hashCode();
        // For base hash h, time hash t and device id 5, the result is 31*(31h+t)+5 = 961h+31t+5.
        result = 31 * result + this.deviceID;
        return result;
    }


    @Override
    public void traceExtensionRequestData(
            @NotNull final ProtocolDebugBuilder protocolDebugBuilder)
    {
        // The time is printed first, then the device id.
        this.time.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("device-id", this.deviceID);
    }
}
