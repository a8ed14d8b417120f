/*
 * Holds a decoded RandR ChangeOutputProperty request: the target output, the property and type
 * atoms, the data format, the PropertyMode, and a data block whose wire layout depends on the
 * format. The serialization annotations tie the fields together, with rawFormat choosing the
 * element width of data and dataLength giving its element count. The object is used for protocol
 * tracing and value comparison, and createRealRequest turns it into an
 * RRChangeOutputPropertyRequest bound to a Client.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.VariableFormatData;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRChangeOutputPropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.PropertyTypeDebugFactory;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRRChangeOutputPropertyRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull public final RawOUTPUT output;
    /**
     * The property and type atoms each name their own cache, so repeated property names and
     * repeated types are cached separately on the wire.
     */
    @NotNull @CACHE("changePropertyPropertyCache") public final RawATOM propertyAtom;
    @NotNull @CACHE("changePropertyTypeCache") public final RawATOM typeAtom;
    /**
     * Only 8, 16 and 32 have a matching case in the data annotation below, so this value decides
     * how data is laid out.
     */
    @CARD8 @AUTO_CACHE public final int rawFormat;
    @ENUM(PropertyMode.class) public final byte mode;

    @SuppressWarnings("unused")
    @PAD8(2) private static final int pad = 0;

    /**
     * Held as a signed int but carried as CARD32, so values above Integer.MAX_VALUE show up here
     * as negative numbers.
     */
    @CARD32 @BLOCKSIZE(6) public final int dataLength;
    /**
     * rawFormat picks the case: 8 means dataLength CARD8 values with padding and the text
     * compressor, 16 means CARD16 values with padding, and 32 means CARD32 values without padding,
     * each with its own cache. For example, format 16 with dataLength 3 gives three CARD16
     * entries.
     */
    @NotNull
    @VARIABLE_FORMAT_ARRAY(
            switchExpr = "that.rawFormat",
            cases = {
                @VARIABLE_FORMAT_ARRAY_CASE(value = 8,
                        objectArray =
                            @OBJECT_ARRAY(
                                    value = "that.dataLength",
                                    rawType = WireTypeEnum.CARD8,
                                    compressOptions = "cache.changePropertyTextCompressor",
                                    pad = true
                            )
                ), @VARIABLE_FORMAT_ARRAY_CASE(value = 16,
                        objectArray =
                            @OBJECT_ARRAY(
                                    value = "that.dataLength",
                                    rawType = WireTypeEnum.CARD16,
                                    compressOptions = "cache.changePropertyData16Cache",
                                    pad = true
                            )
                ), @VARIABLE_FORMAT_ARRAY_CASE(value = 32,
                        objectArray =
                            @OBJECT_ARRAY(
                                    value = "that.dataLength",
                                    rawType = WireTypeEnum.CARD32,
                                    compressOptions = "cache.changePropertyData32Cache",
                                    pad = false
                            )
                )
            }
    )
    @DoNotCountReferencesInEqualsHashCode
    public final Serializable data;

    public RawRRChangeOutputPropertyRequest(int clientIndex, long sequenceNumber, @NotNull RawOUTPUT output, @NotNull RawATOM propertyAtom, @NotNull RawATOM typeAtom, int rawFormat, byte mode, int dataLength, @NotNull Serializable data) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRChangeOutputProperty, sequenceNumber);
        this.output = output;
        this.propertyAtom = propertyAtom;
        this.typeAtom = typeAtom;
        this.rawFormat = rawFormat;
        this.mode = mode;
        this.dataLength = dataLength;
        this.data = data;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The mode byte is masked before the enumeration lookup, so the lookup gets the unmasked
        // byte's value range rather than a sign-extended int.
        protocolDebugBuilder.enumeration("mode", Mask.BYTE_MASK & this.mode, PropertyMode.class);
        this.propertyAtom.debugString(protocolDebugBuilder, "property");
        this.typeAtom.debugString(protocolDebugBuilder, "type");
        protocolDebugBuilder.decimal("format", this.rawFormat);
        // Widening to long and masking with 0xffffffffL prints the CARD32 unsigned, so an int of
        // -1 is traced as 4294967295.
        protocolDebugBuilder.decimal("data length", ((long)this.dataLength) & 0xffffffffL);

        // The property atom goes into the shared debug context before the factory call, so the
        // data formatter built next can see which property the data belongs to.
        protocolDebugBuilder.getContext().propertyName = this.propertyAtom;

        // The factory picks a formatter from the type atom and format, and that formatter writes
        // the data under the heading "-- data --".
        PropertyTypeDebugFactory.build(protocolDebugBuilder.getContext(), this.typeAtom, this.rawFormat, this.data)
            .debug(protocolDebugBuilder, "-- data --");
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRChangeOutputPropertyRequest that = (RawRRChangeOutputPropertyRequest)o;

        // data is compared through VariableFormatData rather than its own equals, matching how
        // hashCode hashes it, so equal requests produce equal hashes.
        return dataLength == that.dataLength && mode == that.mode && rawFormat == that.rawFormat && output.equals(that.output) && propertyAtom.equals(that.propertyAtom) && typeAtom.equals(that.typeAtom) && VariableFormatData.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + output.hashCode();
        result = 31 * result + propertyAtom.hashCode();
        result = 31 * result + typeAtom.hashCode();
        result = 31 * result + rawFormat;
        // The cast sign-extends, so a mode byte of -1 adds -1 here, which is consistent because
        // equals compares the same signed byte.
        result = 31 * result + (int)mode;
        result = 31 * result + dataLength;
        result = 31 * result + VariableFormatData.hashCode(data);
        return result;
    }

    @Override
    public @Nullable Request createRealRequest(Client client) {
        // The raw request passes itself along, so the real request works from these decoded
        // fields.
        return new RRChangeOutputPropertyRequest(client, this);
    }
}
