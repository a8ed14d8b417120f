/*
 * Carries an XInput2 request to read a device property: device id, delete flag, property and type
 * atoms, and a 32-bit offset and length, with the XInput major opcode and XInput2GetProperty minor
 * opcode fixed at construction. createRealRequest passes the object to the server-side request for
 * a client, and the trace writes every field in declaration order. The delete flag alone decides
 * whether the request counts as a query. equals and hashCode cover all six fields on top of the
 * superclass's comparison and hash.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2GetPropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2GetProperty request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2GetPropertyRequest extends RawExtensionRequest<XInputOpCode> {

    /**
     * Kept in a signed short although marked CARD16, so values above 32767 are negative here and
     * are sign-extended in hashCode.
     */
    @CARD16 public final short deviceId;

    /**
     * One raw byte that the trace shows through the XBoolean enumeration; no check limits it to 0
     * or 1.
     */
    @CARD8 @ENUM(XBoolean.class) public final byte deleteFlag;

    @NotNull public final RawATOM propertyID;

    @NotNull public final RawATOM typeID;

    /**
     * Held in a signed int although marked CARD32, so wire values of 2^31 and above read as
     * negative here.
     */
    @CARD32 public final int offset;

    /**
     * Like offset, an int holding a CARD32, so values from 2^31 up are negative here.
     */
    @CARD32 public final int propLen;

    public RawXInput2GetPropertyRequest(int clientIndex, long sequenceNumber, short deviceId, byte deleteFlag, @NotNull RawATOM propertyID, @NotNull RawATOM typeID, int offset, int propLen) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2GetProperty, sequenceNumber);

        this.deviceId = deviceId;
        this.deleteFlag = deleteFlag;
        this.propertyID = propertyID;
        this.typeID = typeID;
        this.offset = offset;
        this.propLen = propLen;
    }

    @NotNull
    @Override
    public XInput2GetPropertyRequest createRealRequest(Client client) {
        return new XInput2GetPropertyRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("deviceId", deviceId);
        // The flag is traced as an XBoolean enumeration value rather than as a number.
        t.enumeration("deleteFlag", deleteFlag, XBoolean.class);
        propertyID.debugString(t, "propertyID");
        typeID.debugString(t, "typeID");
        t.decimal("offset", offset);
        t.decimal("propLen", propLen);
    }

    // With a nonzero delete flag the request may remove the property, so it is not treated as a
    // query.
    @Override
    public boolean isQuery() {
        // Only the byte 0 counts as a query; any other value, 1 or a negative byte from 0x80
        // upwards alike, makes it a non-query.
        return deleteFlag == 0;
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

        RawXInput2GetPropertyRequest that = (RawXInput2GetPropertyRequest) o;

        // All six fields must match, atoms through their own equals and the numbers by value, so
        // two reads differing only in offset are different requests.
        return deviceId == that.deviceId
                && deleteFlag == that.deleteFlag
                && propertyID.equals(that.propertyID)
                && typeID.equals(that.typeID)
                && offset == that.offset
                && propLen == that.propLen;
    }

    @Override
    public int hashCode() {
        // Folds the six fields into the superclass hash with multiplier 31 in declaration order;
        // the short and byte fields widen with sign extension, so a delete flag of 1 adds 1 and a
        // byte 0xFF adds -1.
        int result = super.hashCode();
        result = 31 * result + deviceId;
        result = 31 * result + deleteFlag;
        result = 31 * result + propertyID.hashCode();
        result = 31 * result + typeID.hashCode();
        result = 31 * result + offset;
        result = 31 * result + propLen;
        return result;
    }
}
