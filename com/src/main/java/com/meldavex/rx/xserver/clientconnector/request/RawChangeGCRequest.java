/*
 * Holds a decoded change-GC request: the target graphics context, its attribute values, and an int
 * array kept alongside them, with the opcode fixed to CHANGE_GC. Through the OBJECT_ARRAY
 * expression, the static getPadLength ties the array's length to the request length and the
 * attribute set. createRealRequest wraps the object in a ChangeGCRequest for a Client, while
 * equals, hashCode and tracing look only at the base state, gcid and values, never at the pad
 * array.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ChangeGCRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 {
   CARD8       opcode
   BYTE        unused
   CARD16      length
   GCONTEXT    gc
   BITMASK     value_mask
   LISTofVALUE value_list
 }
 */
@SUPERCACHE({
    // Two field sets are listed; the second drops length and values and keeps only opcode and
    // gcid.
    @FIELDSET({"opcode", "length", "gcid", "values"}),
    @FIELDSET({"opcode", "gcid"})
})
public final class RawChangeGCRequest extends RawRequest {
	// Twelve bytes, from the layout above: opcode 1, unused 1, length 2, gc 4 and value_mask 4.
	static public final int FIXED_BYTES = 12;

    @NotNull
	public final RawGCONTEXT gcid;
    @NotNull
	public final RawGC_ATTRIBUTES values;
	// The IF expression tests whether values.valueMask has any bit inside
	// RawGC_ATTRIBUTES.INVALID_BITS_MASK; the array is left out of equals and hashCode below.
	@OmitFromEqualsAndHashCode
	@IF("(that.values.valueMask & RawGC_ATTRIBUTES.INVALID_BITS_MASK) != 0")
	@OBJECT_ARRAY(value = "RawChangeGCRequest.getPadLength(that.length, that.values)", rawType = WireTypeEnum.INT32)
	public final int[] pad;

	public RawChangeGCRequest(int from, long sequence, @NotNull RawGCONTEXT gcid,
		@NotNull RawGC_ATTRIBUTES values, int[] pad)
	{
		super(from, sequence, OpCode.CHANGE_GC);
		this.gcid = gcid;
		this.values = values;
		this.pad = pad;
	}

    @NotNull
	@Override public ChangeGCRequest createRealRequest(Client client) {
		return new ChangeGCRequest(client, this);
	}

	@Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
		gcid.debugString(protocolDebugBuilder);
		// The pad array is not traced, so debug output shows only the context and its attribute
		// values.
		values.debugString(protocolDebugBuilder);
    }

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawChangeGCRequest that = (RawChangeGCRequest) o;

		if (!gcid.equals(that.gcid)) return false;
		return values.equals(that.values);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + gcid.hashCode();
		result = 31 * result + values.hashCode();
		return result;
	}

	// Adds no arithmetic of its own: it passes the request length and the 12 fixed bytes to
	// RawGC_ATTRIBUTES.getPadLength and returns that count.
	public static int getPadLength(int length, @NotNull RawGC_ATTRIBUTES values) {
		return values.getPadLength(length, FIXED_BYTES);
	}
}
