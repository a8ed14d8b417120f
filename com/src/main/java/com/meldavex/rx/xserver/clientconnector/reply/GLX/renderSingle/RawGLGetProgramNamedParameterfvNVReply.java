/*
 * Holds the reply to a named, float-valued program parameter query. It has a padding marker and a
 * params array that its annotation fixes at four FLOAT32 entries. The constructor stores the
 * array, and the debug output lists it. Two replies are equal only when their base state and every
 * float in params match.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(
	value = OpCode.GLX,
	minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
	minorOpcode = "X_GLsop_GetProgramNamedParameterfvNV")
public class RawGLGetProgramNamedParameterfvNVReply extends RawGLXReply {

	/**
	 * This field is static and always zero, so it holds no per-reply value; its annotation
	 * supplies the count of 6.
	 */
	@PAD32(6) private static final int pad = 0;

	/**
	 * The count is fixed at 4 and does not depend on any other field.
	 */
	@OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.FLOAT32)
	public final float[] params;

	public RawGLGetProgramNamedParameterfvNVReply(int clientIndex, long sequence, float[] params) {
		super(clientIndex, sequence);
		// The reference is stored directly, so mutating the caller's array afterwards changes this
		// reply.
		this.params = params;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetProgramNamedParameterfvNV;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.array("params", params);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		RawGLGetProgramNamedParameterfvNVReply that = (RawGLGetProgramNamedParameterfvNVReply)o;

		// Floats are matched by bit pattern, so NaN equals NaN and 0.0f differs from -0.0f.
		return Arrays.equals(params, that.params);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + Arrays.hashCode(params);
		// The hash combines the same state as equals, so equal instances hash the same.
		return result;
	}
}
