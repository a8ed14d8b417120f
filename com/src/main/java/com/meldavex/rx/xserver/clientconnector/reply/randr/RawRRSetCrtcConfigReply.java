/*
 * Represents the RandR reply to setting a CRTC configuration. It carries a status code in the
 * reply's detail slot, then a new timestamp and padding. getDetail narrows the status to a byte
 * for the header. The debug output has two parts: the detail part names the status through
 * ConfigStatusType, and the data part lets the timestamp format itself.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RANDR, minorOpcode = "RRSetCrtcConfig", minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode")
public class RawRRSetCrtcConfigReply extends RawRandRReply {

	/**
	 * Marked as the detail field, so it is the value getDetail returns rather than part of the
	 * data body.
	 */
	@DETAIL
	@ENUM(ConfigStatusType.class)
	public final int status;
	@NotNull
	public final RawTIMESTAMP newTimestamp;
	@PAD32(5)
	private final static int pad = 0;

	public RawRRSetCrtcConfigReply(int clientIndex, long sequence, int status, @NotNull RawTIMESTAMP newTimestamp) {
		super(clientIndex, sequence);
		this.status = status;
		this.newTimestamp = newTimestamp;
	}

	@Override
	public @Nullable RandROpCode getMinorOpCode() {
		return RandROpCode.RRSetCrtcConfig;
	}

	@Override
	public byte getDetail() {
		// The cast keeps only the low 8 bits, so a status must fit in a byte to come through
		// intact. For example, 257 becomes 1.
		return (byte) status;
	}

	@Override
	protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
		t.enumeration("status", status, ConfigStatusType.class);
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		newTimestamp.debugString(t, "new-timestamp");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (getClass() != o.getClass())) return false;
		if (!super.equals(o)) return false;

		RawRRSetCrtcConfigReply that = (RawRRSetCrtcConfigReply) o;

		if (status != that.status) return false;
		// This dereferences newTimestamp directly and relies on its @NotNull contract. The
		// constructor does not check for null, so a null timestamp would throw here.
		if (!newTimestamp.equals(that.newTimestamp)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + status;
		result = 31 * result + newTimestamp.hashCode();
		return result;
	}
}
