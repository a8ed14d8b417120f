/*
 * Carries a GLX GetError reply whose payload is one RawGLConstant, registered through
 * ReplyProtocol under the GLX major opcode and the X_GLsop_GetError minor opcode. The constructor
 * passes client index and sequence to the base reply. debugReplyData prints the constant under the
 * label error, and equals and hashCode compare the base state and the constant together.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value= OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetError")
public class RawGLGetErrorReply extends RawGLXReply {

	@NotNull
	public final RawGLConstant error;

	/**
	 * Static, so it is no part of instance state and takes no part in equals or hashCode.
	 */
	@PAD32(5)
	public static final int pad = 0;

	public RawGLGetErrorReply(int clientIndex, long sequence, @NotNull RawGLConstant error) {
		super(clientIndex, sequence);
		this.error = error;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetError;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		error.debugString(t, "error");
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;
		RawGLGetErrorReply that = (RawGLGetErrorReply) o;
		return error.equals(that.error);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Takes 31 times the base hash plus the constant's hash, so 10 and 4 give 314.
		result = 31 * result + error.hashCode();
		return result;
	}
}
