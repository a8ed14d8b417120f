/*
 * Carries the RandR version-query reply: major and minor version numbers followed by padding. It
 * also implements the shared version-reply interface. getMajor and getMinor return the two fields,
 * and getRawReply returns the object itself, so callers can read versions through the interface
 * without knowing the extension.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RANDR, minorOpcode = "RRQueryVersion", minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode")
public class RawRRQueryVersionReply extends RawRandRReply implements IQueryVersionReply {

	/**
	 * Both versions are marked CARD32 but held in a Java int. A value above Integer.MAX_VALUE
	 * would therefore read as negative here.
	 */
	@CARD32 public final int majorVersion;
	@CARD32 public final int minorVersion;
	/**
	 * This static field adds no per-instance state. It only marks trailing padding in the layout.
	 */
	@PAD8(16)
	private final static int pad2 = 0;

	public RawRRQueryVersionReply(int clientIndex, long sequence, int majorVersion, int minorVersion) {
		super(clientIndex, sequence);
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	@Override
	public @Nullable RandROpCode getMinorOpCode() {
		return RandROpCode.RRQueryVersion;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (getClass() != o.getClass())) return false;
		// The fields held by the base class are checked through super.equals before the version
		// numbers are compared.
		if (!super.equals(o)) return false;

		RawRRQueryVersionReply that = (RawRRQueryVersionReply) o;
		if (majorVersion != that.majorVersion) return false;
		if (minorVersion != that.minorVersion) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = (31 * result) + majorVersion;
		result = (31 * result) + minorVersion;
		return result;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("major-version", majorVersion);
		t.decimal("minor-version", minorVersion);
	}

	@Override
	public int getMajor() {
		return majorVersion;
	}

	@Override
	public int getMinor() {
		return minorVersion;
	}

	/**
	 * Returns this because the reply object is itself the raw reply the interface asks for.
	 */
	@Override
	public RawReply getRawReply() {
		return this;
	}
}
