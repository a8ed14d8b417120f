/*
 * Holds the reply to a float-valued program local parameter query: a retval, a size and a params
 * array. The params annotation fixes the array at four FLOAT32 entries. The constructor keeps its
 * arguments unchanged, and the debug output lists only params. equality and hashing take in the
 * base reply fields, then retval, size and each float of params.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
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
	minorOpcode = "X_GLsop_GetProgramLocalParameterfv")
public class RawGLGetProgramLocalParameterfvReply extends RawGLXReply {

	@INT32 public final int retval;
	@INT32 public final int size;
	/**
	 * This field is static and always zero, so it holds nothing per reply. Only its annotation and
	 * its position between size and params give it meaning.
	 */
	@PAD32(4) private static final int pad = 0;

	/**
	 * The count "4" is a constant and is not tied to size, nor to the actual length of params.
	 */
	@OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.FLOAT32) public final float[] params;

	public RawGLGetProgramLocalParameterfvReply(int clientIndex, long sequence, int retval, int size, float[] params) {
		super(clientIndex, sequence);
		// The array is not copied, so whoever passes it in can still change this reply's contents
		// and hash.
		this.params = params;
		this.retval = retval;
		this.size = size;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetProgramLocalParameterfv;
	}

	@Override
	public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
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

		RawGLGetProgramLocalParameterfvReply that = (RawGLGetProgramLocalParameterfvReply)o;

		if (retval != that.retval)
			return false;
		if (size != that.size)
			return false;
		// Arrays.equals compares floats by bit pattern, so NaN equals NaN while 0.0f and -0.0f
		// count as different.
		return Arrays.equals(params, that.params);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + retval;
		result = 31 * result + size;
		// This mirrors equals field for field, so that equal replies produce the same hash.
		result = 31 * result + Arrays.hashCode(params);
		return result;
	}
}
