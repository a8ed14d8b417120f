package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetDevicePropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded XInput GetDeviceProperty request. offset and propLen are CARD32 values kept in signed
 * ints; read them through getOffset and getPropLen.
 */
public class RawXInputGetDevicePropertyRequest extends RawExtensionRequest<XInputOpCode> {

    /**
     * X11 Properties are used to store and pass data between X11 clients.  They are generally strings but can store any kind
     * of binary data, and they are identified by special "Atoms" which are similar to enums.  An Atom has an parent
     * enum (such as XA_ATOM, XA_PIXMAP, XA_WINDOW, XA_INTEGER, etc) which describes what kind of data the property represents.
     */
    @NotNull
    public final RawATOM propertyID; //Name of the property to retrieve
    @NotNull
    public final RawATOM typeID; //Type of the data for the property on the client, or AnyPropertyType if they are unknown

    @CARD32
    public final int offset; //The number of 32bit packets to skip before retrieving the data
    @CARD32
    public final int propLen; //The length of data to retrieve, in 32bit blocks

    @CARD8
    public final byte deviceId;

    /**
     * Kept as a raw byte and compared by value in equals; only tracing interprets it through
     * XBoolean.
     */
    @ENUM(XBoolean.class)
    public final byte deleteFlag; //If true, the data should be deleted from the server

    /**
     * Two pad bytes follow deviceId and deleteFlag; static, so outside equals and hashCode.
     */
    @PAD8(2)
    static final int pad = 0;

    public RawXInputGetDevicePropertyRequest(int major_op, long seq, @NotNull RawATOM propertyID, @NotNull RawATOM typeID, int offset, int propLen, byte deviceId, byte deleteFlag) {
        super(major_op, OpCode.XINPUT, XInputOpCode.XInputGetDeviceProperty, seq);
        this.deleteFlag = deleteFlag;
        this.deviceId = deviceId;
        this.propertyID = propertyID;
        this.typeID = typeID;
        this.offset = offset;
        this.propLen = propLen;
    }

    @NotNull
    @Override
    public XInputGetDevicePropertyRequest createRealRequest(Client client) {
        return new XInputGetDevicePropertyRequest(client, this);
    }

    /**
     * Reads the CARD32 as unsigned: a stored -1 (0xFFFFFFFF) returns 4294967295 rather than -1.
     */
    public long getOffset() {
        return 0xFFFFFFFFL & ((long) offset);
    }

    /**
     * Same unsigned widening as getOffset: a stored Integer.MIN_VALUE returns 2147483648.
     */
    public long getPropLen() {
        return 0xFFFFFFFFL & ((long) propLen);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("delete", deleteFlag, XBoolean.class);
        protocolDebugBuilder.decimal("deviceId", deviceId);
        propertyID.debugString(protocolDebugBuilder, "property");
        // typeId of value 0 indicates a "don't care" kind of request
        if (typeID.value == 0) {
            protocolDebugBuilder.description("type", "0 (AnyPropertyType)");
        } else {
            typeID.debugString(protocolDebugBuilder, "type");
        }
        // These trace the stored signed ints, not the unsigned values from getOffset and
        // getPropLen.
        protocolDebugBuilder.decimal("offset", offset);
        protocolDebugBuilder.decimal("length", propLen);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawXInputGetDevicePropertyRequest that = (RawXInputGetDevicePropertyRequest) o;
        return deleteFlag == that.deleteFlag &&
                offset == that.offset &&
                propLen == that.propLen &&
                propertyID.equals(that.propertyID) &&
                typeID.equals(that.typeID) &&
                deviceId == that.deviceId;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal requests always hash equally.
        int result = super.hashCode();
        result = 31 * result + (int) deleteFlag;
        result = 31 * result + (int) deviceId;
        result = 31 * result + propertyID.hashCode();
        result = 31 * result + typeID.hashCode();
        result = 31 * result + offset;
        result = 31 * result + propLen;
        return result;
    }
}
