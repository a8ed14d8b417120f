/*
 * Holds the reply to XInput2GetProperty: the property's type atom, the number of bytes left after
 * this reply, an item count, a format value and the data itself. The format value decides how the
 * data is laid out, and nItems gives its element count, as declared on the data field. Because
 * data is typed only as Serializable, equals and hashCode pass it through VariableFormatData
 * rather than calling its own methods. The debug output hands the type, format and data to
 * PropertyTypeDebugFactory, which picks a renderer.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.VariableFormatData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.PropertyTypeDebugFactory;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2GetProperty")
public class RawXInput2GetPropertyReply extends RawXInputReply {
    @NotNull
    public final RawATOM protoType;

    @CARD32
    public final int bytesAfter;

    @CARD32
    public final int nItems;

    @CARD8
    public final int protoFormat;

    @PAD8(11)
    static final int pad = 0;

    /**
     * Format 8 reads nItems CARD8 elements with padding and a text compressor option. Format 16
     * reads nItems CARD16 elements with padding, and format 32 reads nItems CARD32 elements with
     * no pad flag. For example, format 16 with nItems 3 gives three CARD16 values. No case is
     * listed for any other format value.
     */
    @DoNotCountReferencesInEqualsHashCode
    @VARIABLE_FORMAT_ARRAY(switchExpr = "that.protoFormat", cases = {
            @VARIABLE_FORMAT_ARRAY_CASE(value = 8, objectArray = @OBJECT_ARRAY(value = "that.nItems", rawType = WireTypeEnum.CARD8, pad = true, compressOptions = "cache.getPropertyTextCompressor")),
            @VARIABLE_FORMAT_ARRAY_CASE(value = 16, objectArray = @OBJECT_ARRAY(value = "that.nItems", rawType = WireTypeEnum.CARD16, pad = true)),
            @VARIABLE_FORMAT_ARRAY_CASE(value = 32, objectArray = @OBJECT_ARRAY(value = "that.nItems", rawType = WireTypeEnum.CARD32))
    }
    )
    public final Serializable data;

    public RawXInput2GetPropertyReply(int clientIndex, long sequenceNumber, @NotNull RawATOM protoType, int bytesAfter, int nItems, int protoFormat, Serializable data) {
        super(clientIndex, sequenceNumber);
        this.protoType = protoType;
        this.bytesAfter = bytesAfter;
        this.nItems = nItems;
        this.protoFormat = protoFormat;
        this.data = data;
    }

    @Override
    @Nullable
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2GetProperty;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2GetPropertyReply that = (RawXInput2GetPropertyReply) o;

        // Thanks to short-circuiting, the data comparison and the atom equals run only after the
        // three integer fields agree.
        return bytesAfter == that.bytesAfter && nItems == that.nItems && protoFormat == that.protoFormat && VariableFormatData.equals(data, that.data) && protoType.equals(that.protoType);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + protoType.hashCode();
        result = 31 * result + bytesAfter;
        result = 31 * result + nItems;
        result = 31 * result + protoFormat;
        result = 31 * result + VariableFormatData.hashCode(data);
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        protoType.debugString(t, "type");
        t.decimal("bytes-after", bytesAfter);
        t.decimal("length of data", nItems);
        // The renderer depends on both the type atom and the format, so the same data may be shown
        // differently under another type. protoFormat itself is not printed as a separate field.
        PropertyTypeDebugFactory.build(t.getContext(), protoType, protoFormat, data).debug(t, "-- data --");
    }
}
