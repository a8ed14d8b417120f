/*
 * Represents the GLX finish reply, which carries no fields of its own beyond the base client index
 * and sequence. It inherits equals and hashCode unchanged, and its debug output is just a fixed
 * label.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX,
			   minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
			   minorOpcode = "X_GLsop_Finish")
public class RawGLFinishReply extends RawGLXReply
	{
	/**
	 * This is the only declared field, and it is static and zero, so an instance holds no state
	 * beyond what the base class stores.
	 */
	@PAD32 (6)
	private static final int pad = 0;

	public RawGLFinishReply (final int clientIndex, final long sequence)
		{
		super(clientIndex, sequence);
		}

	@Override
	public GLXOpCode getMinorOpCode ()
		{
		return (GLXOpCode.X_GLsop_Finish);
		}

	@Override
	protected void debugReplyData (@NotNull final ProtocolDebugBuilder t)
		{
		t.label("GLFinished");
		}
	}
