/*
 * Holds the reply to an integer program query. The fields size and param sit between two padding
 * markers, in the order the annotations lay them out. The constructor stores both ints, and
 * debugReplyData shows only param. equals and hashCode combine the base reply state with param and
 * size.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
	value = OpCode.GLX,
	minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
	minorOpcode = "X_GLsop_GetProgramivARB")
public class RawGLGetProgramivARBReply extends RawGLXReply {

	/**
	 * This field is static and always zero, so it carries nothing per reply; its annotation and
	 * its position ahead of size define its role.
	 */
	@PAD32 private static final int pad0 = 0;

	@INT32 public final int size;
	@INT32 public final int param;

	/**
	 * Like pad0, this field is static and zero; its annotation supplies the count of 3.
	 */
	@PAD32(3) private static final int pad = 0;

	public RawGLGetProgramivARBReply(int clientIndex, long sequence, int size, int param) {
		super(clientIndex, sequence);
		this.size = size;
		this.param = param;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetProgramivARB;
	}

	@Override
	public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		// param is printed in hex under the label "value", and size is left out of the debug
		// output.
		t.hexInt("value", param);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		RawGLGetProgramivARBReply that = (RawGLGetProgramivARBReply)o;

		if (param != that.param)
			return false;
		// Both ints must match; the order of the checks only decides which mismatch ends the
		// comparison first.
		return size == that.size;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + param;
		result = 31 * result + size;
		// With a base hash h, param 1 and size 1, the hash is (31*h+1)*31+1 = 961*h+32.
		return result;
	}
}
