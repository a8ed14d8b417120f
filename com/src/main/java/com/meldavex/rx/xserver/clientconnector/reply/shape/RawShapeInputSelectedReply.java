/*
 * Models the reply to the SHAPE InputSelected request, which carries a single XBoolean value,
 * enabled, in the header detail byte and only padding in the body. That split is why
 * debugReplyData writes nothing while debugReplyDetail prints enabled.
 */
package com.meldavex.rx.xserver.clientconnector.reply.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(minorOpCodeClass = "com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode", minorOpcode = "SHAPEInputSelected", value = OpCode.SHAPE)
public class RawShapeInputSelectedReply extends RawShapeReply {

	@DETAIL
	@ENUM(XBoolean.class)
	public final int enabled;

	/**
	 * The padding is a static constant rather than instance state, so equals and hashCode leave it
	 * out.
	 */
	@PAD32(6)
	private static final int pad = 0;

	public RawShapeInputSelectedReply(int clientIndex, long sequenceNumber, int enabled) {
		super(clientIndex, sequenceNumber);

		this.enabled = enabled;
	}

	@Override
	public ShapeOpCode getMinorOpCode() {
		return ShapeOpCode.SHAPEInputSelected;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawShapeInputSelectedReply that = (RawShapeInputSelectedReply) o;

		return enabled == that.enabled;
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + enabled;
		return result;
	}

	@Override
	public byte getDetail() {
		// The cast keeps only the low 8 bits, so enabled is expected to be a small XBoolean value
		// such as 0 or 1.
		return (byte)enabled;
	}

	/**
	 * This is left empty because the reply's only value is shown by debugReplyDetail.
	 */
	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
	}

	@Override
	protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
		t.enumeration("enabled", enabled, XBoolean.class);
	}
}
