/*
 * Holds the XInput reply that returns a device property. It carries the property's type atom,
 * bytes-after and item counts, the format, a device id, and the data, whose element width is
 * chosen by the format. Data is typed only as Serializable, so the comparisons go through
 * VariableFormatData helpers and debug rendering goes through PropertyTypeDebugFactory, which is
 * given the type and format. Each field is fixed at construction.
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

@SuppressWarnings({"NumericCastThatLosesPrecision", "ReturnOfNull"})
@ReplyProtocol(
        value = OpCode.XINPUT,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
        minorOpcode = "XInputGetDeviceProperty"
)
public class RawXInputGetDevicePropertyReply extends RawXInputReply {

    // Must not be null: equals, hashCode and debugReplyData all dereference protoType.
    @NotNull public final RawATOM protoType;
    // Passed through unchanged and printed as bytes-after; nothing here derives or checks it.
    @CARD32 public final int bytesAfter;
    // This is an item count, not a byte count, in every format case. With format 16 and nItems 5,
    // data holds five CARD16 values, or 10 bytes before padding. Debug labels it length of data.
    @CARD32 public final int nItems;
    // Selects the data case below: 8, 16 or 32. Any other value matches none of the cases.
    @CARD8 public final int protoFormat;
    // Held as a signed Java byte even though it is sent as CARD8, so ids above 127 are negative
    // here. hashCode sign-extends it, so (byte) 200 contributes -56.
    @CARD8 public final byte deviceId;
    // Ten pad bytes complete the fixed part of the reply before data.
    @PAD8(10) static final int pad = 0;
    // The 8- and 16-bit cases set pad = true because their item counts can end off a 4-byte
    // boundary; five CARD8 items fill 5 bytes. Thirty-two-bit items always fill a multiple of four
    // bytes. Only the 8-bit case names a compressor, which is taken from
    // cache.getPropertyTextCompressor.
    @DoNotCountReferencesInEqualsHashCode
    @VARIABLE_FORMAT_ARRAY(
            switchExpr = "that.protoFormat",
            cases = {
		            @VARIABLE_FORMAT_ARRAY_CASE(value = 8,
		                                        objectArray = @OBJECT_ARRAY(
				                                        value = "that.nItems",
				                                        rawType = WireTypeEnum.CARD8,
				                                        pad = true,
				                                        compressOptions = "cache.getPropertyTextCompressor"
		                                        )
		            ),
                    @VARIABLE_FORMAT_ARRAY_CASE(value = 16,
                                                objectArray = @OBJECT_ARRAY(
		                                          value = "that.nItems",
		                                          rawType = WireTypeEnum.CARD16,
		                                          pad = true
		                                ))
            ,
                    @VARIABLE_FORMAT_ARRAY_CASE(value = 32,
                                                objectArray = @OBJECT_ARRAY(
		                                          value = "that.nItems",
		                                          rawType = WireTypeEnum.CARD32
		                                ))
            }
    )
    public final Serializable data;

    public RawXInputGetDevicePropertyReply(int clientIndex, long sequenceNumber,
                                           @NotNull RawATOM protoType, int bytesAfter, int nItems,
                                           int protoFormat, byte deviceId, Serializable data) {

        super(clientIndex, sequenceNumber);
	    this.protoType = protoType;
        this.bytesAfter = bytesAfter;
        this.nItems = nItems;
        this.protoFormat = protoFormat;
        this.deviceId = deviceId;
        this.data = data;
    }

    @Nullable
    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputGetDeviceProperty;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawXInputGetDevicePropertyReply that = (RawXInputGetDevicePropertyReply) o;

		// data goes through VariableFormatData.equals because it can hold any of several array
		// types, and an array's own equals would compare only identity.
		return bytesAfter == that.bytesAfter && deviceId == that.deviceId && nItems == that.nItems && protoFormat == that.protoFormat &&
				VariableFormatData.equals(data, that.data) && protoType.equals(that.protoType);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + protoType.hashCode();
		result = 31 * result + bytesAfter;
		result = 31 * result + nItems;
		result = 31 * result + protoFormat;
		result = 31 * result + (int) deviceId;
		// The VariableFormatData helper hashes data by the same rules its equals uses, which keeps
		// hashCode consistent with equals.
		result = 31 * result + VariableFormatData.hashCode(data);
		return result;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		protoType.debugString(t, "type");
		t.decimal("bytes-after", bytesAfter);
		t.decimal("length of data", nItems);

		// The data is rendered by a formatter that the factory picks from the debug context, the
		// type atom and the format. The formatter is given the section label -- data --.
		PropertyTypeDebugFactory.build(t.getContext(), protoType, protoFormat, data).debug(t, "-- data --");
	}
}
