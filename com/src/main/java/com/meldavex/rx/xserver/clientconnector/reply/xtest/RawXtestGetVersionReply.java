/*
 * Represents the reply to the XTEST GetVersion request. Unlike the X-Resource version reply, the
 * major number is carried in the detail slot, so getDetail returns it narrowed to a byte and
 * debugReplyDetail prints it. The minor number is a body field, printed by debugReplyData. The
 * class also implements IQueryVersionReply, exposing the pair through getMajor and getMinor and
 * returning itself as the raw reply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xtest;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XTEST,
			   minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode",
			   minorOpcode = "XTESTGetVersion")
public class RawXtestGetVersionReply extends RawXtestReply implements IQueryVersionReply
{
	/**
	 * Both constants are the short value 2; the constructor still takes major and minor as
	 * arguments and does not fall back to these values.
	 */
	public static final short XTEST_MAJOR_VERSION = 2;
	public static final short XTEST_MINOR_VERSION = 2;

	@DETAIL public final int major;
	@CARD16 public final int minor;
	@PAD8(22) private static final int pad = 0;

	public RawXtestGetVersionReply(int clientIndex, long sequenceNumber, int major, int minor)
	{
		super(clientIndex, sequenceNumber);

		this.major = major;
		this.minor = minor;
	}

	@Override public XTestOpCode getMinorOpCode() { return XTestOpCode.XTESTGetVersion; }

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		if(!super.equals(obj)) return false;

		final RawXtestGetVersionReply that = (RawXtestGetVersionReply) obj;

		return major == that.major && minor == that.minor;
	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + major;
		result = 31 * result + minor;
		return result;
	}

	/**
	 * Casting to byte keeps only the low 8 bits of major, so major 2 gives 2, and 258 would also
	 * give 2.
	 */
	@Override public byte getDetail() { return (byte) major; }

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
	{
		t.decimal("minor", minor);
	}

	@Override
	protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t)
	{
		t.decimal("major", major);
	}

	@Override public int getMajor() { return major; }

	@Override public int getMinor() { return minor; }

	@Override public RawReply getRawReply() { return this; }
}
