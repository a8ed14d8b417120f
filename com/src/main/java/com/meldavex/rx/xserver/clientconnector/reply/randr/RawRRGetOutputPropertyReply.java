/*
 * Carries the RandR reply to RRGetOutputProperty, whose data array changes shape with the format
 * held in the detail byte. The VARIABLE_FORMAT_ARRAY annotation picks the element type from format
 * and the element count from dataLength, so those two fields must agree with whatever array is
 * placed in data. Debug output hands the type atom, the format and the data to
 * PropertyTypeDebugFactory. equals and hashCode go through VariableFormatData because data is
 * typed only as Serializable.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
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
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.PropertyTypeDebugFactory;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reply to RRGetOutputProperty, laid out like the core GetProperty reply: the format in the detail
 * byte (8, 16 or 32 bits per unit) decides how data is laid out. Format 0, type 0 and no data mean
 * that the output has no such property.
 */
@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRGetOutputProperty")
public class RawRRGetOutputPropertyReply extends RawRandRReply {
    /**
     * Expected to be 0, 8, 16 or 32. getDetail sends only its low 8 bits, and any other value
     * matches none of the annotation's cases for data.
     */
    @DETAIL
    public final int format;

    /**
     * Must not be null: equals and hashCode call typeAtom directly and would throw
     * NullPointerException, unlike the Objects-based checks used in the other replies.
     */
    @NotNull
    public final RawATOM typeAtom;

    /**
     * Bytes of the property still left beyond the part returned in this reply.
     */
    @CARD32
    public final int bytesAfter;

    /**
     * Counts units of format bits, not bytes.
     */
    @CARD32
    public final int dataLength;

    /**
     * The header's 8 bytes, 4 each for type, bytes-after and length, and these 12 fill the 32-byte
     * fixed part that comes before data.
     */
    @PAD8(12)
    private static final int pad = 0;

    /**
     * With format 16 and dataLength 3, the array holds three CARD16 values, or 6 bytes, which are
     * padded to 8 on the wire. Format 32 needs no pad flag because its units already end on a
     * 4-byte boundary, so format 32 with dataLength 2 is exactly 8 bytes.
     */
    @Nullable
    @VARIABLE_FORMAT_ARRAY(
            switchExpr = "that.format",
            cases = {
                    @VARIABLE_FORMAT_ARRAY_CASE(value = 8, objectArray = @OBJECT_ARRAY(value = "that.dataLength", rawType = WireTypeEnum.CARD8, pad=true)),
                    @VARIABLE_FORMAT_ARRAY_CASE(value = 16, objectArray = @OBJECT_ARRAY(value = "that.dataLength", rawType = WireTypeEnum.CARD16, pad=true)),
                    @VARIABLE_FORMAT_ARRAY_CASE(value = 32, objectArray = @OBJECT_ARRAY(value = "that.dataLength", rawType = WireTypeEnum.CARD32)),
            })
    @DoNotCountReferencesInEqualsHashCode
    public final Serializable data;

    public RawRRGetOutputPropertyReply(int clientIndex, long sequence, int format, @NotNull RawATOM typeAtom, int bytesAfter, int dataLength, @Nullable Serializable data) {
        super(clientIndex, sequence);
        this.format = format;
        this.typeAtom = typeAtom;
        this.bytesAfter = bytesAfter;
        this.dataLength = dataLength;
        this.data = data;
    }

    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRGetOutputProperty;
    }

    /**
     * Returns the same value as the public field, for callers that use an accessor.
     */
    public int getBytesAfter() {
        return bytesAfter;
    }

    @Override
    public byte getDetail() {
        return (byte) format;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("format", format);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        typeAtom.debugString(t, "type");
        t.decimal("bytes-after", bytesAfter);
        t.decimal("length in units", dataLength);
        // data may be null, as for a missing property, and is passed through unchanged; the
        // factory receives the type atom and format along with it.
        PropertyTypeDebugFactory.build(t.getContext(), typeAtom, format, data).debug(t, "-- data --");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetOutputPropertyReply that = (RawRRGetOutputPropertyReply) o;

        // The cheap int comparisons come first, so the data comparison runs only when the counts
        // already agree.
        return format == that.format
                && bytesAfter == that.bytesAfter
                && dataLength == that.dataLength
                && typeAtom.equals(that.typeAtom)
                && VariableFormatData.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + format;
        result = 31 * result + typeAtom.hashCode();
        result = 31 * result + bytesAfter;
        result = 31 * result + dataLength;
        result = 31 * result + VariableFormatData.hashCode(data);
        return result;
    }
}
