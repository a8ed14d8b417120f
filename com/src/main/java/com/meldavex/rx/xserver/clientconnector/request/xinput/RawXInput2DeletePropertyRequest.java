/*
 * Carries an XInput2 request to delete one device property: a 16-bit device id and the property
 * atom, always stamped with the XInput major opcode and the XInput2DeleteProperty minor opcode.
 * createRealRequest hands the object to the server-side request for a client.
 * traceExtensionRequestData writes both fields for protocol debugging, and equals and hashCode add
 * both fields to the superclass's comparison and hash.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2DeletePropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2DeleteProperty request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2DeletePropertyRequest extends RawExtensionRequest<XInputOpCode> {

    /**
     * Kept in a signed short although marked CARD16, so wire values above 32767 read as negative
     * here; hashCode widens it with sign extension, so 0xFFFF adds -1 rather than 65535.
     */
    @CARD16 public final short deviceId;

    @NotNull public final RawATOM propertyID;

    public RawXInput2DeletePropertyRequest(int clientIndex, long sequenceNumber, short deviceId, @NotNull RawATOM propertyID) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2DeleteProperty, sequenceNumber);

        this.deviceId = deviceId;
        this.propertyID = propertyID;
    }

    @NotNull
    @Override
    public XInput2DeletePropertyRequest createRealRequest(Client client) {
        return new XInput2DeletePropertyRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("deviceId", deviceId);
        // The atom writes itself under the given label instead of being printed through t.decimal.
        propertyID.debugString(t, "propertyID");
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

        RawXInput2DeletePropertyRequest that = (RawXInput2DeletePropertyRequest) o;

        // The atom is compared with equals, not identity, so whether two requests match rests on
        // RawATOM's own equality.
        return deviceId == that.deviceId
                && propertyID.equals(that.propertyID);
    }

    @Override
    public int hashCode() {
        // Folds the device id and then the atom's hash into the superclass hash with multiplier
        // 31; with base h, device 3 and atom hash a this gives 961h+93+a.
        int result = super.hashCode();
        result = 31 * result + deviceId;
        result = 31 * result + propertyID.hashCode();
        return result;
    }
}
