/*
 * Carries a GLX GetHistogramParameterfv reply as one RawGLXNewSingleFloat, registered through
 * ReplyProtocol under the GLX major opcode and the X_GLsop_GetHistogramParameterfv minor opcode,
 * which getMinorOpCode returns. The base reply receives client index and sequence. debugReplyData
 * lets the payload write itself to the debug builder, and equals and hashCode combine the
 * inherited state with the payload.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value= OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetHistogramParameterfv")
public class RawGLGetHistogramParameterfvReply extends RawGLXReply {
	@NotNull
	public final RawGLXNewSingleFloat single;

	public RawGLGetHistogramParameterfvReply(int clientIndex, long sequence, @NotNull RawGLXNewSingleFloat single) {
		super(clientIndex, sequence);
		this.single = single;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetHistogramParameterfv;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		single.debugString(t);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if(this == o) return true;
		// Null and every other runtime class fail here, so the cast below cannot throw.
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;
		RawGLGetHistogramParameterfvReply that = (RawGLGetHistogramParameterfvReply) o;
		return single.equals(that.single);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Kept in step with equals: a base hash of 1 and a payload hash of 1 give 32.
		result = 31 * result + single.hashCode();
		return result;
	}
}
