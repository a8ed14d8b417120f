/*
 * Carries a GLX GetHistogramParameteriv reply as one RawGLXNewSingleInteger, registered through
 * ReplyProtocol under the GLX major opcode and the X_GLsop_GetHistogramParameteriv minor opcode,
 * which getMinorOpCode returns. Its fields are final, and the base reply takes client index and
 * sequence. debugReplyData defers to the payload, and equals and hashCode combine the inherited
 * state with the payload.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value= OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetHistogramParameteriv")
public class RawGLGetHistogramParameterivReply extends RawGLXReply {

	@NotNull
	public final RawGLXNewSingleInteger single;

	public RawGLGetHistogramParameterivReply(int clientIndex, long sequence, @NotNull RawGLXNewSingleInteger single) {
		super(clientIndex, sequence);
		this.single = single;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetHistogramParameteriv;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		single.debugString(t);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		// The inherited fields must match first, and only then are the integer payloads compared.
		if(!super.equals(o)) return false;
		RawGLGetHistogramParameterivReply that = (RawGLGetHistogramParameterivReply) o;
		return single.equals(that.single);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Follows the same recipe as equals: a base hash of 4 and a payload hash of 6 give 130.
		result = 31 * result + single.hashCode();
		return result;
	}
}
