/*
 * Carries a GLX GetFloatv reply as one RawGLXNewSingleFloat, registered via ReplyProtocol under
 * the GLX major opcode and the X_GLsop_GetFloatv minor opcode, which getMinorOpCode returns. The
 * constructor forwards client index and sequence to the base reply and keeps the payload, and
 * debugReplyData lets the payload write itself into the debug builder.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value= OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetFloatv")
public class RawGLGetFloatvReply extends RawGLXReply {

	public final RawGLXNewSingleFloat single;

	public RawGLGetFloatvReply(int clientIndex, long sequence, RawGLXNewSingleFloat single) {
		super(clientIndex, sequence);
		this.single = single;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetFloatv;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		single.debugString(t);
	}
}
