/*
 * Holds the version pair returned for the X-Resource QueryVersion request as an immutable reply.
 * @ReplyProtocol ties it to the X_RESOURCE major opcode and the XResourceQueryVersion minor
 * opcode. The constructor passes the client index and sequence number to the X-Resource base
 * class. Equality and hashing add major and minor to what the base compares. The
 * IQueryVersionReply getters expose the pair, and getRawReply returns the object itself.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xresource;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xresource.protocol.XResourceOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_RESOURCE,
			   minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xresource.protocol.XResourceOpCode",
			   minorOpcode = "XResourceQueryVersion")
public class RawXResourceQueryVersionReply extends RawXResourceReply implements IQueryVersionReply
{
	@CARD16 public final int major;
	@CARD16 public final int minor;
	/**
	 * Static and always zero, so it adds no per-instance state; it only carries the padding
	 * annotation.
	 */
	@PAD8(20) private static final int pad = 0;

	public RawXResourceQueryVersionReply(int clientIndex, long sequenceNumber, int major, int minor)
	{
		super(clientIndex, sequenceNumber);

		this.major = major;
		this.minor = minor;
	}

	@Override public XResourceOpCode getMinorOpCode() { return XResourceOpCode.XResourceQueryVersion; }

	@Override public boolean equals(@Nullable Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		if(!super.equals(obj)) return false;

		final RawXResourceQueryVersionReply that = (RawXResourceQueryVersionReply) obj;

		return major == that.major && minor == that.minor;
	}

	@Override public int hashCode()
	{
		// Folds major and then minor into the base hash with multiplier 31, matching the fields
		// equals compares, so equal replies hash alike.
		int result = super.hashCode();
		result = 31 * result + major;
		result = 31 * result + minor;
		return result;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
	{
		t.decimal("major", major);
		t.decimal("minor", minor);
	}

	@Override public final int getMajor() { return major; }

	@Override public final int getMinor() { return minor; }

	@Override public final RawReply getRawReply() { return this; }
}
