/*
 * Represents the reply to the XTEST CompareCursor request, which carries one boolean-valued
 * result. The value travels in the reply's detail slot: getDetail narrows it to a byte, and
 * debugReplyDetail prints it by its XBoolean name. debugReplyData prints nothing because the body
 * holds only padding. Equality and hashing extend the XTEST base with areEqual.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xtest;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XTEST,
			   minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode",
			   minorOpcode = "XTESTCompareCursor")
public class RawXtestCompareCursorReply extends RawXtestReply
{
	/**
	 * Kept as an int and checked against XBoolean only for display; getDetail keeps only its low 8
	 * bits, so a value of 257 yields 1.
	 */
	@DETAIL @ENUM(XBoolean.class) public final int areEqual;

	@PAD8(24) private static final int pad = 0;

	public RawXtestCompareCursorReply(int clientIndex, long sequenceNumber, int areEqual)
	{
		super(clientIndex, sequenceNumber);

		this.areEqual = areEqual;
	}

	@Override public XTestOpCode getMinorOpCode() { return XTestOpCode.XTESTCompareCursor; }

	@Override public boolean equals(@Nullable Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		if(!super.equals(obj)) return false;

		final RawXtestCompareCursorReply that = (RawXtestCompareCursorReply) obj;

		return areEqual == that.areEqual;
	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + areEqual;
		return result;
	}

	@Override public byte getDetail() { return (byte) areEqual; }

	/**
	 * Left empty because the reply's only value lives in the detail, which debugReplyDetail
	 * reports.
	 */
	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
	{
	}

	@Override
	protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t)
	{
		t.enumeration("cursors same", areEqual, XBoolean.class);
	}
}
