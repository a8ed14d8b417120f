/*
 * Carries the decoded device id of an XInput2QueryDevice request alongside the header state the
 * superclass keeps, then hands itself to createRealRequest to become the request the server
 * executes. The same field feeds tracing and value equality, so all three must change together.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2QueryDeviceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2QueryDevice request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2QueryDeviceRequest extends RawExtensionRequest<XInputOpCode> {

    @NotNull public final RawDEVICE_ID deviceId;

    /**
     * Major and minor opcode are fixed here, so callers pass only the client index, sequence
     * number and device id.
     */
    public RawXInput2QueryDeviceRequest(int clientIndex, long sequenceNumber, @NotNull RawDEVICE_ID deviceId) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2QueryDevice, sequenceNumber);

        this.deviceId = deviceId;
    }

    @NotNull
    @Override
    public XInput2QueryDeviceRequest createRealRequest(Client client) {
        return new XInput2QueryDeviceRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        deviceId.debugString(t, "deviceId");
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // getClass, not instanceof, so a subclass instance never equals this class even with
        // matching fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawXInput2QueryDeviceRequest that = (RawXInput2QueryDeviceRequest) o;

        return deviceId.equals(that.deviceId);
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash so header state counts: a base of 7 and a device id hash
        // of 3 give 31 * 7 + 3 = 220.
        int result = super.hashCode();
        result = 31 * result + deviceId.hashCode();
        return result;
    }
}
