/*
 * Carries an XInput DeleteDeviceProperty request, made of a property atom and a device id. The
 * constructor fixes the XINPUT and DeleteDeviceProperty opcodes. createRealRequest passes this raw
 * object and the Client to XInputDeleteDevicePropertyRequest. Tracing prints the device id and
 * then lets the atom describe itself under the label "property". equals and hashCode add the atom
 * and the id to the base request state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputDeleteDevicePropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInputDeleteDevicePropertyRequest extends RawExtensionRequest<XInputOpCode>
{
    /**
     * This must not be null, because equals, hashCode and tracing all call methods on it directly.
     */
    @NotNull public final RawATOM propertyID;
    @CARD8 public final byte deviceId;
    /**
     * A package-private static zero that only marks three pad bytes after the device id. It
     * belongs to no instance.
     */
    @PAD8(3) final static int pad = 0;

    public RawXInputDeleteDevicePropertyRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawATOM propertyID,
                                              final byte deviceId)
    {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputDeleteDeviceProperty, sequenceNumber);
        this.propertyID = propertyID;
        this.deviceId = deviceId;
    }

    @Override
    public XInputDeleteDevicePropertyRequest createRealRequest(Client client)
    {
        return new XInputDeleteDevicePropertyRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder)
    {
        // The trace order differs from the declaration order: the device id is written first, then
        // the atom.
        protocolDebugBuilder.decimal("deviceId", deviceId);

        propertyID.debugString(protocolDebugBuilder, "property");
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        final RawXInputDeleteDevicePropertyRequest request = (RawXInputDeleteDevicePropertyRequest)o;

        // The cheap byte comparison runs first, so the atom's equals is only called when the
        // device ids match.
        return deviceId == request.deviceId && propertyID.equals(request.propertyID);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The atom is folded in before the device id, which follows field order rather than trace
        // order.
        result = 31 * result + propertyID.hashCode();
        result = 31 * result + (int)deviceId;
        return result;
    }
}
