/*
 * Holds the single field of an XInput2ListProperties request, the device id, as it was decoded
 * from the wire. For a given client it builds the request object that carries out the request.
 * Tracing prints the device id in decimal. Equality and hashing combine the base request's state
 * with the device id, so two decoded requests match only if both agree.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2ListPropertiesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2ListProperties request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2ListPropertiesRequest extends RawExtensionRequest<XInputOpCode> {

    /**
     * An X protocol CARD16, so the value lies in 0 to 65535 and fits an int without sign handling.
     */
    @CARD16 public final int deviceId;

    public RawXInput2ListPropertiesRequest(int clientIndex, long sequenceNumber, int deviceId) {
        // The extension opcode and minor opcode are fixed for this class, so only the client
        // index, sequence number and device id vary between instances.
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2ListProperties, sequenceNumber);

        this.deviceId = deviceId;
    }

    @NotNull
    @Override
    public XInput2ListPropertiesRequest createRealRequest(Client client) {
        // Hands this raw request to the real request, which reads the device id from it.
        return new XInput2ListPropertiesRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("deviceId", deviceId);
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
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawXInput2ListPropertiesRequest that = (RawXInput2ListPropertiesRequest) o;

        // The superclass check above has already compared the shared envelope fields, so only the
        // device id is left to compare.
        return deviceId == that.deviceId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This uses the usual multiplier of 31 and the same fields as equals, so equal requests
        // hash alike.
        result = 31 * result + deviceId;
        return result;
    }
}
