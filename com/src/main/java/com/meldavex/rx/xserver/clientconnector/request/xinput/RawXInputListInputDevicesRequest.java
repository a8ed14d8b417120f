/*
 * Represents the XInput list-input-devices request, which has no fields beyond the client index,
 * opcodes and sequence number kept by the base class.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputListInputDevicesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * alternative to xcb_xinput_list_input_devices_request_t
 */
public class RawXInputListInputDevicesRequest extends RawExtensionRequest<XInputOpCode> {

    /**
     * Equality and hashing rely entirely on the base class, since this record adds no state.
     */
    public RawXInputListInputDevicesRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputListInputDevices, sequenceNumber);
    }

    /**
     * Returns true, as the query-device-state record also does; the grab, open and select records
     * keep the base-class answer.
     */
    @Override
    public boolean isQuery() {
        return true;
    }

    @NotNull
    @Override
    public XInputListInputDevicesRequest createRealRequest(Client client) {
        return new XInputListInputDevicesRequest(client, this);
    }

    /**
     * Empty because there are no extension fields to trace.
     */
    @Override
    public void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }
}
