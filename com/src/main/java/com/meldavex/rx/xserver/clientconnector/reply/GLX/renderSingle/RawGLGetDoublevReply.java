/*
 * Carries the payload of a GLX GetDoublev reply as one RawGLXNewSingleDouble. The ReplyProtocol
 * annotation pairs the GLX major opcode with the X_GLsop_GetDoublev minor opcode, which
 * getMinorOpCode returns as an enum constant. Its fields are final, and equals and hashCode both
 * cover the inherited state and the payload.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value= OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetDoublev")
public class RawGLGetDoublevReply extends RawGLXReply {
	@NotNull
	public final RawGLXNewSingleDouble single;

	public RawGLGetDoublevReply(int clientIndex, long sequence, @NotNull RawGLXNewSingleDouble single) {
		super(clientIndex, sequence);
		this.single = single;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetDoublev;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		single.debugString(t);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if(this == o) return true;
		// This checks the exact class rather than using instanceof, so a subclass instance is
		// never equal and equals stays symmetric.
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;
		RawGLGetDoublevReply that = (RawGLGetDoublevReply) o;
		return single.equals(that.single);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Uses the same fields as equals, mixed with 31: a base hash of 7 and a payload hash of 2
		// give 219.
		result = 31 * result + single.hashCode();
		return result;
	}
}
