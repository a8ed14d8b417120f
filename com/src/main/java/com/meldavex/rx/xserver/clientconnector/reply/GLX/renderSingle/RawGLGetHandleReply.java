/*
 * Carries a GLX GetHandleARB reply whose payload is one 32-bit value, registered by ReplyProtocol
 * under the GLX major opcode and the X_GLsop_GetHandleARB minor opcode. The constructor sends
 * client index and sequence to the base reply. debugReplyData prints the value in decimal, and
 * equals and hashCode use it together with the inherited state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value= OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetHandleARB")
public class RawGLGetHandleReply extends RawGLXReply {

	/**
	 * Marked CARD32 for the wire, while the Java field is a plain int that holds those 32 bits.
	 */
	@CARD32
	public final int retval;

	@PAD32(5)
	private static final int pad = 0;

	public RawGLGetHandleReply(int clientIndex, long sequence, int retval) {
		super(clientIndex, sequence);
		this.retval = retval;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetHandleARB;
	}

	@Override
	public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("retval", retval);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;
		RawGLGetHandleReply that = (RawGLGetHandleReply) o;
		return retval == that.retval;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The primitive value is added directly, so a base hash of 2 and a retval of 5 give 67.
		result = 31 * result + retval;
		return result;
	}
}
