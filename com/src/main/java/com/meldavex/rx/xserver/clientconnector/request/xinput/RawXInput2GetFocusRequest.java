/*
 * Carries an XInput2 request for the focus of one device, named by a 16-bit device id, with the
 * XInput major opcode and XInput2GetFocus minor opcode fixed in the constructor. createRealRequest
 * passes the object on to the server-side request for a client. The request always reports itself
 * as a query, and equals and hashCode combine the device id with the superclass's comparison and
 * hash.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2GetFocusRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2GetFocus request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2GetFocusRequest extends RawExtensionRequest<XInputOpCode> {

    /**
     * An int holds the full CARD16 range 0 to 65535 without going negative.
     */
    @CARD16 public final int deviceID;

    public RawXInput2GetFocusRequest(int clientIndex, long sequenceNumber, int deviceID) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2GetFocus, sequenceNumber);

        this.deviceID = deviceID;
    }

    @NotNull
    @Override
    public XInput2GetFocusRequest createRealRequest(Client client) {
        // The client and this object go to the server-side request's constructor; the device id is
        // not checked here.
        return new XInput2GetFocusRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("deviceID", deviceID);
    }

    /**
     * Returns true whatever the device id is.
     */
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

        RawXInput2GetFocusRequest that = (RawXInput2GetFocusRequest) o;

        // Besides the superclass comparison, only the device id decides a match.
        return deviceID == that.deviceID;
    }

    @Override
    public int hashCode() {
        // With base hash h and device id 2 the result is 31h+2.
        int result = super.hashCode();
        result = 31 * result + deviceID;
        return result;
    }
}
