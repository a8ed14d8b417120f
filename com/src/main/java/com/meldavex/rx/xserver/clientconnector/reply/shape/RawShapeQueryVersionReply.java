/*
 * Models the reply to the SHAPE QueryVersion request, carrying the major and minor version as
 * CARD16 fields followed by 20 bytes of padding. It also implements IQueryVersionReply: getMajor
 * and getMinor return the fields, and getRawReply returns the object itself. equals and hashCode
 * add both numbers to the base reply's state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(minorOpCodeClass = "com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode", minorOpcode = "SHAPEQueryVersion", value = OpCode.SHAPE)
public class RawShapeQueryVersionReply extends RawShapeReply implements IQueryVersionReply {
	/**
	 * These constants describe version 1.1, but the constructor takes whatever major and minor the
	 * caller passes, so callers must supply them explicitly.
	 */
	public static final int SHAPE_MAJOR_VERSION = 1;
	public static final int SHAPE_MINOR_VERSION = 1;

	@CARD16
	public final int major;

	@CARD16
	public final int minor;

	@PAD8(20)
	private static final int pad = 0;

	public RawShapeQueryVersionReply(
		int clientIndex,
		long sequenceNumber,
		int major,
		int minor
	) {
		super(clientIndex, sequenceNumber);

		this.major = major;
		this.minor = minor;
	}

	@Override
	public ShapeOpCode getMinorOpCode() {
		return ShapeOpCode.SHAPEQueryVersion;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawShapeQueryVersionReply that = (RawShapeQueryVersionReply) o;
		// Both numbers must match; the padding is static and takes no part in the comparison.
		return major == that.major
			&& minor == that.minor;
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + major;
		result = 31 * result + minor;
		return result;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("major", major);
		t.decimal("minor", minor);
	}

	@Override
	public int getMajor() {
		return major;
	}

	@Override
	public int getMinor() {
		return minor;
	}

	@Override
	public RawReply getRawReply() {
		// The object is both the version view and the raw reply, so it returns itself.
		return this;
	}
}
