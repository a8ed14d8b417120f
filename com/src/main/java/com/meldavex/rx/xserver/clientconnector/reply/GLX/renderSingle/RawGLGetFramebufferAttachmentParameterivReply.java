/*
 * Carries a GLX GetFramebufferAttachmentParameteriv reply as one RawGLXNewSingleInteger,
 * registered by ReplyProtocol under the GLX major opcode and the matching minor opcode, which
 * getMinorOpCode returns as an enum constant. Client index and sequence go to the base reply.
 * debugReplyData defers to the payload's own debug output, and equals and hashCode are built from
 * the base state and the payload together.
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

@ReplyProtocol(value= OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetFramebufferAttachmentParameteriv")
public class RawGLGetFramebufferAttachmentParameterivReply extends RawGLXReply {
	@NotNull
	public final RawGLXNewSingleInteger single;

	public RawGLGetFramebufferAttachmentParameterivReply(int clientIndex, long sequence, @NotNull RawGLXNewSingleInteger single) {
		super(clientIndex, sequence);
		this.single = single;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetFramebufferAttachmentParameteriv;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		single.debugString(t);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if(this == o) return true;
		// Checks the exact runtime class, then the inherited fields through super.equals, before
		// comparing payloads.
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;
		RawGLGetFramebufferAttachmentParameterivReply that = (RawGLGetFramebufferAttachmentParameterivReply) o;
		return single.equals(that.single);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Mirrors equals: a base hash of 3 and a payload hash of 9 give 31*3+9 = 102.
		result = 31 * result + single.hashCode();
		return result;
	}
}
