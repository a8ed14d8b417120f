/*
 * Carries the device id of an XInput open-device request. createRealRequest passes the client and
 * this record to XInputOpenDeviceRequest, the trace prints the id, and equals and hashCode add the
 * id to the base-class comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputOpenDeviceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputOpenDeviceRequest extends RawExtensionRequest<XInputOpCode> {
    @CARD8
    public final byte id;

    /**
     * Static, so it holds no per-request value and is ignored by equals and hashCode.
     */
    @PAD8(3)
    @SuppressWarnings("unused")
    private static final int pad=0;

    /**
     * The id is stored as given; as a signed byte holding a CARD8, device 128 is stored as -128.
     */
    public RawXInputOpenDeviceRequest(int clientIndex, long sequenceNumber, byte id) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputOpenDevice, sequenceNumber);
        this.id = id;
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("id", id);
    }

    @NotNull
    @Override
    public XInputOpenDeviceRequest createRealRequest(Client client) {
        return new XInputOpenDeviceRequest(client,this);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputOpenDeviceRequest that = (RawXInputOpenDeviceRequest) o;

        // The id is the only field here, so two requests that match in base-class state differ
        // only through it.
        if (id != that.id) return false;

        return true;
    }

    /**
     * Agrees with equals by hashing only the base state and id; the cast sign-extends, so an id of
     * -128 adds -128.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) id;
        return result;
    }
}
