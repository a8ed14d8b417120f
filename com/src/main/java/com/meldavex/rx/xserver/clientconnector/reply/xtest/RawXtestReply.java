/*
 * Base for every XTEST reply: a final getter fixes the major opcode to XTEST, and each subclass
 * supplies its minor opcode as an XTestOpCode, which may be null.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xtest;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawXtestReply extends RawReply
{
	public RawXtestReply(int clientIndex, long sequence)
	{
		super(clientIndex, sequence);
	}

	@Override public final OpCode getMajorOpCode() { return OpCode.XTEST; }

	@Override public abstract @Nullable XTestOpCode getMinorOpCode();
}
