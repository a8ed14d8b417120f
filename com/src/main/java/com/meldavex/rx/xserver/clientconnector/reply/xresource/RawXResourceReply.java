/*
 * Fixes the major opcode of every X-Resource reply to X_RESOURCE with a final getter that
 * subclasses cannot override. The minor opcode is left abstract, typed as XResourceOpCode, and may
 * be null.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xresource;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xresource.protocol.XResourceOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawXResourceReply extends RawReply
{
	RawXResourceReply(int clientIndex, long sequence)
	{
		super(clientIndex, sequence);
	}

	@Override public final OpCode getMajorOpCode() { return OpCode.X_RESOURCE; }

	@Override public abstract @Nullable XResourceOpCode getMinorOpCode();
}
