/*
 * Holds the arguments of an XInput ChangeDeviceProperty request: property and type atoms, a device
 * id, a unit format, a PropertyMode value, a unit count and the property data. The constructor
 * fixes the XINPUT major opcode and the ChangeDeviceProperty minor opcode in the superclass.
 * createRealRequest passes this object and the Client to XInputChangeDevicePropertyRequest.
 * Tracing prints the header fields, then has PropertyTypeDebugFactory render the data according to
 * the type atom and format. equals and hashCode treat a null data value as equal only to another
 * null.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputChangeDevicePropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.PropertyTypeDebugFactory;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputChangeDevicePropertyRequest extends RawExtensionRequest<XInputOpCode> {

    @NotNull
    public final RawATOM propertyID;

    @NotNull
    public final RawATOM typeID;

    @CARD8
    public final byte deviceId;

    /**
     * Selects how data is laid out; only 8, 16 and 32 have a case in the data annotation below.
     */
    @CARD8
    public final int format;

    @CARD8
    public final int mode;

    @PAD8
    private final static int pad = 0;

    /**
     * Counts units of the given format, not bytes: with format 16 and nUnits 5 the data spans 10
     * bytes before padding.
     */
    @CARD32
    public final int nUnits;

    /**
     * The case is chosen by that.format: 8 reads nUnits CARD8 values and 16 reads nUnits CARD16
     * values, both with pad = true, while 32 reads CARD32 values with pad = false. The field is
     * declared Serializable because its concrete type depends on that case. It may be null, and
     * equals and hashCode are delegated to the object itself.
     */
    @VARIABLE_FORMAT_ARRAY(
        switchExpr = "that.format", cases = {
            @VARIABLE_FORMAT_ARRAY_CASE(
                value = 8, objectArray = @OBJECT_ARRAY(value = "that.nUnits", rawType = WireTypeEnum.CARD8, pad = true)
            ),
            @VARIABLE_FORMAT_ARRAY_CASE(
                value = 16, objectArray =
                @OBJECT_ARRAY(value = "that.nUnits", rawType = WireTypeEnum.CARD16, pad = true)),
            @VARIABLE_FORMAT_ARRAY_CASE(
                value = 32, objectArray =
                @OBJECT_ARRAY(value = "that.nUnits", rawType = WireTypeEnum.CARD32, pad = false))
        }
    )
    @DoNotCountReferencesInEqualsHashCode
    public final Serializable data;

    public RawXInputChangeDevicePropertyRequest(
        int clientIndex, long sequenceNumber, @NotNull RawATOM propertyID, @NotNull RawATOM typeID, byte deviceId,
        int format, int mode, int nUnits, @Nullable Serializable data
    ) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputChangeDeviceProperty, sequenceNumber);
        this.propertyID = propertyID;
        this.typeID = typeID;
        this.deviceId = deviceId;
        this.format = format;
        this.mode = mode;
        this.nUnits = nUnits;
        this.data = data;
    }

    @Override
    @NotNull
    public XInputChangeDevicePropertyRequest createRealRequest(Client client) {
        return new XInputChangeDevicePropertyRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("deviceId", deviceId);
        propertyID.debugString(protocolDebugBuilder, "property");
        typeID.debugString(protocolDebugBuilder, "type");
        // The mode is masked with Mask.BYTE_MASK before the PropertyMode lookup, so only the
        // masked bits pick the name printed.
        protocolDebugBuilder.enumeration("mode", mode & Mask.BYTE_MASK, PropertyMode.class);
        protocolDebugBuilder.decimal("format", format);
        protocolDebugBuilder.decimal("data length", nUnits);
        // Set before the factory call, so the context handed to PropertyTypeDebugFactory.build
        // already carries this request's property atom.
        protocolDebugBuilder.getContext().propertyName = propertyID;
        PropertyTypeDebugFactory.build(protocolDebugBuilder.getContext(), typeID, format, data)
            .debug(protocolDebugBuilder, "-- data --");
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputChangeDevicePropertyRequest that = (RawXInputChangeDevicePropertyRequest) o;

        if (deviceId != that.deviceId) return false;
        if (format != that.format) return false;
        if (mode != that.mode) return false;
        if (nUnits != that.nUnits) return false;
        // A null data equals only a null data; otherwise data.equals decides.
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (!propertyID.equals(that.propertyID)) return false;
        if (!typeID.equals(that.typeID)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + propertyID.hashCode();
        result = 31 * result + typeID.hashCode();
        result = 31 * result + (int) deviceId;
        result = 31 * result + format;
        result = 31 * result + mode;
        result = 31 * result + nUnits;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
