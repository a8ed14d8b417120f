/*
 * Carries the device id of an XInput query-device-state request and reports itself as a query
 * through isQuery. createRealRequest builds an XInputQueryDeviceStateRequest from the client and
 * this record, and equals and hashCode add the id to the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputQueryDeviceStateRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * alternative to xcb_xinput_query_device_state_request_t
 */
public class RawXInputQueryDeviceStateRequest extends RawExtensionRequest<XInputOpCode> {
    /**
     * Signed byte holding a CARD8 device id, so device 200 is stored as -56.
     */
    @CARD8
    public final byte id;

    /**
     * Static and never read, so it is excluded from equals and hashCode.
     */
    @SuppressWarnings("unused")
    @PAD8(3) private static final int pad = 0;

    public RawXInputQueryDeviceStateRequest(int clientIndex, long sequenceNumber, byte id) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputQueryDeviceState, sequenceNumber);
        this.id = id;
    }

    /**
     * Always true; it overrides the base-class answer that the grab and open records keep.
     */
    @Override
    public boolean isQuery() {
        return true;
    }

    @NotNull
    @Override
    public XInputQueryDeviceStateRequest createRealRequest(Client client) {
        // The caller supplies the connected Client, because this record keeps only the client
        // index.
        return new XInputQueryDeviceStateRequest(client,this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("id", id);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputQueryDeviceStateRequest that = (RawXInputQueryDeviceStateRequest) o;

        if (id != that.id) return false;

        return true;
    }

    /**
     * With base hash h and id 3, the result is 31*h + 3; the order matches that used by the
     * open-device record.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) id;
        return result;
    }
}
