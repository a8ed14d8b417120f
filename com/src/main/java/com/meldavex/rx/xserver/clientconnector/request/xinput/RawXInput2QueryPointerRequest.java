/*
 * Carries the decoded window and device id of an XInput2QueryPointer request beside the superclass
 * header state. createRealRequest pairs it with the owning client to build the request the server
 * runs, traceExtensionRequestData writes the two fields in declaration order, and equals with
 * hashCode compare by value over the same fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2QueryPointerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2QueryPointer request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2QueryPointerRequest extends RawExtensionRequest<XInputOpCode> {

    @NotNull public final RawWINDOW wid;

    /**
     * Marked as an unsigned 16-bit wire value yet held in a signed short, so wire values above
     * 32767 are stored as negatives.
     */
    @CARD16 public final short deviceId;

    public RawXInput2QueryPointerRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid, short deviceId) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2QueryPointer, sequenceNumber);

        this.wid = wid;
        this.deviceId = deviceId;
    }

    @NotNull
    @Override
    public XInput2QueryPointerRequest createRealRequest(Client client) {
        return new XInput2QueryPointerRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        wid.debugString(t, "wid");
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

        RawXInput2QueryPointerRequest that = (RawXInput2QueryPointerRequest) o;

        // The short fields compare bit for bit, so the signed storage does not affect equality.
        return wid.equals(that.wid)
                && deviceId == that.deviceId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        // The short widens with sign extension: a device id held as -1 adds -1 to 31 * result.
        result = 31 * result + deviceId;
        return result;
    }
}
