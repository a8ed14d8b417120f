/*
 * Holds the RandR reply to an output-property query: three flag values kept as raw ints, padding,
 * and a list of 32-bit valid values. Field annotations give each field's wire type and padding.
 * The debug dump prints the flags, then shows the values as a minimum and maximum pair or as a
 * plain list. Equality and hashing compare the value array by its contents, not by identity.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRQueryOutputProperty")
public class RawRRQueryOutputPropertyReply extends RawRandRReply{

	/**
	 * Kept as a raw int rather than a boolean. Only the debug output maps it to a name, through
	 * XBoolean.
	 */
	@ENUM(XBoolean.class)
	public final int pending;
	@ENUM(XBoolean.class)
	public final int range;
	@ENUM(XBoolean.class)
	public final int immutable;
	/**
	 * These static padding fields carry no instance state. They only mark gaps in the reply
	 * layout.
	 */
	@PAD8
	private final static int pad1 = 0;
	@PAD32(5)
	private final static int pad2 = 0;
	/**
	 * The annotation takes its element count from "that.length". The constructor stores the
	 * caller's array reference directly, so later changes to that array show through here.
	 */
	@NotNull
	@OBJECT_ARRAY(value="that.length", rawType = WireTypeEnum.INT32)
	public final int[] validValues;

	public RawRRQueryOutputPropertyReply(int clientIndex, long sequence, int pending, int range, int immutable, @NotNull int[] validValues) {
		super(clientIndex, sequence);
		this.pending = pending;
		this.range = range;
		this.immutable = immutable;
		this.validValues = validValues;
	}

	@Override
	public @Nullable RandROpCode getMinorOpCode() {
		return RandROpCode.RRQueryOutputProperty;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.enumeration("pending", pending, XBoolean.class);
		t.enumeration("range", range, XBoolean.class);
		t.enumeration("immutable", immutable, XBoolean.class);
		// Any non-zero range counts as set. For example, range=1 with {0, 100} prints minimum 0
		// and maximum 100. Range=1 with three values, or range=0, prints the valid-values list
		// instead.
		if ((range != 0) && (validValues.length == 2)) {
			t.decimal("minimum", validValues[0]);
			t.decimal("maximum", validValues[1]);
		} else {
			t.array("valid-values", validValues);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (getClass() != o.getClass())) return false;
		if (!super.equals(o)) return false;

		RawRRQueryOutputPropertyReply that = (RawRRQueryOutputPropertyReply) o;

		if (immutable != that.immutable) return false;
		if (pending != that.pending) return false;
		if (range != that.range) return false;
		// Arrays.equals compares element by element, so distinct arrays with the same contents
		// count as equal. This agrees with the Arrays.hashCode used below.
		if (!Arrays.equals(validValues, that.validValues)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + pending;
		result = 31 * result + range;
		result = 31 * result + immutable;
		result = 31 * result + Arrays.hashCode(validValues);
		return result;
	}
}
