/*
 * Holds the reply to an integer program query in NV form, wrapped in a RawGLXNewSingleInteger
 * value. The class declares no wire annotations of its own, so debug output, equality and hashing
 * all go to the wrapped object and the base reply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(
	value = OpCode.GLX,
	minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
	minorOpcode = "X_GLsop_GetProgramivNV")
public class RawGLGetProgramivNVReply extends RawGLXReply {

	/**
	 * This must not be null, because debugReplyData, equals and hashCode all call methods on it
	 * without a check.
	 */
	@NotNull public final RawGLXNewSingleInteger single;

	public RawGLGetProgramivNVReply(int clientIndex, long sequence, @NotNull RawGLXNewSingleInteger single) {
		super(clientIndex, sequence);
		this.single = single;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetProgramivNV;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		// The debug output for this reply is whatever RawGLXNewSingleInteger.debugString writes.
		single.debugString(t);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		RawGLGetProgramivNVReply that = (RawGLGetProgramivNVReply)o;

		// The result follows RawGLXNewSingleInteger's own equals, so that method decides whether
		// two of these replies match.
		return single.equals(that.single);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The hash depends on RawGLXNewSingleInteger.hashCode, which must agree with its equals
		// for this hash to stay consistent.
		result = 31 * result + single.hashCode();
		return result;
	}
}
