/*
 * Models the X11 GetProperty reply. The detail byte carries the value's format of 8, 16 or 32 bits
 * per unit. The body holds the property type atom, the bytes left after this chunk, the number of
 * units sent, and the value itself. The annotation on data picks an element width from
 * protoFormat, so protoFormat must match the actual shape of data. Because data is typed only as
 * Serializable, equals and hashCode route it through VariableFormatData, and debugReplyData passes
 * type, format and data to PropertyTypeDebugFactory to render the value.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.VariableFormatData;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.PropertyTypeDebugFactory;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
@ReplyProtocol(OpCode.GET_PROPERTY)
public class RawGetPropertyReply extends RawReply {
    @DETAIL
    @AUTO_CACHE
    public final int protoFormat;

    @NotNull
    public final RawATOM protoType;

    /**
     * Count of value bytes not included in this reply. In the X11 protocol, a nonzero value means
     * more of the property remains to be read with a later offset.
     */
    @CARD32
    @BLOCKSIZE(9)
    public final int bytesAfter;

    /**
     * Length of data in units of the format, not in bytes: 5 units at format 16 mean 10 bytes of
     * value.
     */
    @CARD32
    @BLOCKSIZE(9)
    public final int unitsSent;

    @PAD8(12)
    private static final int pad = 0;

    /**
     * The 8-bit and 16-bit cases are marked for padding because their byte length need not be a
     * multiple of four. For example, 5 CARD16 units take 10 bytes and are padded to 12, while
     * 32-bit units always end on a 4-byte boundary. Only the 8-bit case names a compressor, and no
     * case is listed for any other format value.
     */
    @VARIABLE_FORMAT_ARRAY(
            switchExpr = "that.protoFormat",
            cases = {
                    @VARIABLE_FORMAT_ARRAY_CASE(value = 8, objectArray = @OBJECT_ARRAY(value = "that.unitsSent", rawType = WireTypeEnum.CARD8, pad=true, compressOptions = "cache.getPropertyTextCompressor")),
                    @VARIABLE_FORMAT_ARRAY_CASE(value = 16, objectArray = @OBJECT_ARRAY(value = "that.unitsSent", rawType = WireTypeEnum.CARD16, pad=true)),
                    @VARIABLE_FORMAT_ARRAY_CASE(value = 32, objectArray = @OBJECT_ARRAY(value = "that.unitsSent", rawType = WireTypeEnum.CARD32)),
            })
    @DoNotCountReferencesInEqualsHashCode
    public final Serializable data;

    public RawGetPropertyReply(int clientIndex,
                               long sequenceNumber,
                               int protoFormat,
                               @NotNull RawATOM protoType,
                               int bytesAfter,
                               int unitsSent,
                               final Serializable data) {
        super(clientIndex, sequenceNumber);
        this.protoFormat = protoFormat;
        this.protoType = protoType;
        this.bytesAfter = bytesAfter;
        this.unitsSent = unitsSent;
        this.data = data;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_PROPERTY;
    }

    public int getBytesAfter() {
        return bytesAfter;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawGetPropertyReply that = (RawGetPropertyReply) obj;

        // protoType is declared not-null, so equals is called on it directly without a null check.
        return bytesAfter == that.bytesAfter
                && protoFormat == that.protoFormat
                && unitsSent == that.unitsSent
                && protoType.equals(that.protoType)
                && VariableFormatData.equals(data, that.data);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + protoFormat;
        result = 31 * result + protoType.hashCode();
        result = 31 * result + bytesAfter;
        result = 31 * result + unitsSent;
        result = 31 * result + VariableFormatData.hashCode(data);
        return result;
    }

    @Override
    public byte getDetail() {
        // The format values 8, 16 and 32 all fit in a byte unchanged.
        return (byte)protoFormat;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder builder) {
        protoType.debugString(builder, "type");
        builder.decimal("bytes-after", bytesAfter);
        builder.decimal("length in units", unitsSent);
        // Passes the type atom, format and data, together with the builder's context, to the
        // factory. The object it returns then writes the value with the label "-- data --".
        PropertyTypeDebugFactory.build(builder.getContext(), protoType, protoFormat, data).debug(builder, "-- data --");
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder builder) {
        builder.decimal("format", protoFormat);
    }
}
