/*
 * Holds an X GetProperty request: a delete flag, a window, property and type atoms, and an offset
 * and a length that are unsigned 32-bit values stored in ints. createRealRequest wraps this object
 * in a dix GetPropertyRequest. traceRequestData prints every field, spells a zero type as
 * AnyPropertyType, and widens offset and length through getOffset and getPropLen so large values
 * show as positive. equals and hashCode combine all six fields with RawRequest's state, and
 * isQuery depends on the delete flag.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetPropertyRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The shorter field set is a prefix of the longer one, which adds wid.
 */
@SUPERCACHE({
        @FIELDSET({"opcode", "length", "deleteFlag", "wid"}),
        @FIELDSET({"opcode", "length", "deleteFlag"})
})
public class RawGetPropertyRequest extends RawRequest {

    // Also the value getDetail returns, sign-extended from byte to int.
    @DETAIL @ENUM(XBoolean.class)
    public final byte deleteFlag;

    @NotNull
    public final RawWINDOW wid;

    @NotNull
    public final RawATOM propertyID;

    @NotNull
    public final RawATOM typeID;

    // A CARD32 held in an int; read it through getOffset to get its unsigned value.
    @CARD32 @BLOCKSIZE(2)
    public final int offset;

    @CARD32 @BLOCKSIZE(8)
    public final int propLen;

    public RawGetPropertyRequest(int clientIndex, long sequenceNumber, byte deleteFlag, @NotNull RawWINDOW wid, @NotNull RawATOM propertyID, @NotNull RawATOM typeID, int offset, int propLen) {
        super(clientIndex, sequenceNumber, OpCode.GET_PROPERTY);

        this.deleteFlag = deleteFlag;
        this.wid = wid;
        this.propertyID = propertyID;
        this.typeID = typeID;
        this.offset = offset;
        this.propLen = propLen;
    }

    @Override
    public int getDetail() {
        return deleteFlag;
    }

    @Override
    @NotNull
    public GetPropertyRequest createRealRequest(Client client) {
        return new GetPropertyRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("delete", deleteFlag, XBoolean.class);
        wid.debugString(protocolDebugBuilder, "window");
        propertyID.debugString(protocolDebugBuilder, "property");

        // Type atom 0 gets this fixed description instead of the atom's own debug string.
        if(typeID.value == 0) {
            protocolDebugBuilder.description("type", "0 (AnyPropertyType)");
        }
        else {
            typeID.debugString(protocolDebugBuilder, "type");
        }

        protocolDebugBuilder.decimal("offset", getOffset());
        protocolDebugBuilder.decimal("length", getPropLen());
    }

    // Masks the int into the low 32 bits of a long: an offset of -1 (0xFFFFFFFF) becomes
    // 4294967295 rather than -1.
    public long getOffset() {
        return 0xFFFFFFFFL & offset;
    }

    public long getPropLen() {
        return 0xFFFFFFFFL & propLen;
    }

    @Override
    public boolean hasTime() {
        return true;
    }

    @Override
    public boolean isQuery() {
        // True only when deleteFlag is 0; a flag of 1, or any other non-zero byte, gives false.
        return deleteFlag == 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        RawGetPropertyRequest that = (RawGetPropertyRequest) o;

        return deleteFlag == that.deleteFlag && offset == that.offset && propLen == that.propLen && propertyID.equals(that.propertyID) && typeID.equals(that.typeID) && wid.equals(that.wid);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = (31 * result) + deleteFlag;
        result = (31 * result) + wid.hashCode();
        result = (31 * result) + propertyID.hashCode();
        result = (31 * result) + typeID.hashCode();
        // Hashes the raw int, not the widened long, which matches equals, since it also compares
        // the raw ints.
        result = (31 * result) + offset;
        result = (31 * result) + propLen;
        return result;
    }
}
