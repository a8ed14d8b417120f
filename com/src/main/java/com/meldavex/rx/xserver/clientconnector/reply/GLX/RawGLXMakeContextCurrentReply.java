/*
 * Holds the GLX MakeContextCurrent reply, which carries one signed 32-bit context tag plus
 * padding. The constructor stores the tag as given, getMinorOpCode links the class to its minor
 * opcode, and debugReplyData prints the tag in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
               minorOpcode = "GLX_MakeContextCurrent")
public class RawGLXMakeContextCurrentReply extends RawGLXReply{
	@INT32
	public final int tag;

	/**
	 * The field is static and constant, so it adds no per-instance state; only its annotation
	 * marks the padding in the layout.
	 */
	@PAD32(5)
	private static final int pad = 0;
	public RawGLXMakeContextCurrentReply(final int clientIndex, final long sequence, final int tag) {
		super(clientIndex, sequence);
		this.tag = tag;
	}
	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.GLX_MakeContextCurrent;
	}

	@Override
	protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
		t.decimal("tag", tag);
	}
}
