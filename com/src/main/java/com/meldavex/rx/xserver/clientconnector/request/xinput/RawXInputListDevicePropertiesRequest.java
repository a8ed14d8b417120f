/*
 * Carries the device id of an XInput list-device-properties request and passes it to
 * XInputListDevicePropertiesRequest through createRealRequest. The trace prints the id, and equals
 * and hashCode add it after the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputListDevicePropertiesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInputListDevicePropertiesRequest extends RawExtensionRequest<XInputOpCode> {
    @CARD8
    public final byte deviceId;

    /**
     * Being static, it holds no per-request value and takes no part in equals or hashCode; it
     * exists only to carry its PAD8(3) annotation.
     */
    @SuppressWarnings("unused")
    @PAD8(3)
    private static final int pad = 0;

    /**
     * deviceId is a signed byte holding a CARD8, so device 255 is stored as -1.
     */
    public RawXInputListDevicePropertiesRequest(int clientIndex, long sequenceNumber, byte deviceId) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputListDeviceProperties, sequenceNumber);
        this.deviceId = deviceId;
    }

    /**
     * This class does not override isQuery, so it keeps the base-class answer, unlike the
     * list-input-devices and query-device-state records.
     */
    @Override
    public XInputListDevicePropertiesRequest createRealRequest(Client client) {
        return new XInputListDevicePropertiesRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("deviceId", deviceId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputListDevicePropertiesRequest that = (RawXInputListDevicePropertiesRequest) o;

        if (deviceId != that.deviceId) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        // With a base hash h, deviceId 5 gives 31*h + 5, and deviceId -1 (device 255) gives 31*h -
        // 1.
        result = 31 * result + (int) deviceId;
        return result;
    }
}
