/*
 * Holds the GLX MakeCurrent reply, which has the same layout as the MakeContextCurrent reply, one
 * signed 32-bit tag followed by padding, but is bound to the GLX_MakeCurrent minor opcode.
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
               minorOpcode = "GLX_MakeCurrent")
public class RawGLXMakeCurrentReply extends RawGLXReply{

	@INT32
	public final int tag;

	@PAD32(5)
	private static final int pad = 0;
	/**
	 * The tag is stored unchanged with no range check, and debug output prints it as a signed
	 * decimal.
	 */
	public RawGLXMakeCurrentReply(final int clientIndex, final long sequence, final int tag) {
		super(clientIndex, sequence);
		this.tag = tag;
	}
	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.GLX_MakeCurrent;
	}

	@Override
	protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
		t.decimal("tag", tag);
	}
}
