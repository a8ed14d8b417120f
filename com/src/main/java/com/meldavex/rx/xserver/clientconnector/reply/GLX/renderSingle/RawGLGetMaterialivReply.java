/*
 * Models the server's reply to the GLX GetMaterialiv single request: one integer-typed single
 * payload next to the message id and sequence number held by the base reply. The annotation names
 * the GLX major opcode and the minor opcode, and getMinorOpCode returns the same constant, so both
 * must stay in step. Debug output, equality and hashing delegate to the payload once the base
 * class has handled its own state.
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

@ReplyProtocol( value = OpCode.GLX,minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetMaterialiv")
public class RawGLGetMaterialivReply extends RawGLXReply
{
	public RawGLGetMaterialivReply(int msgId, long sequenceNumber, @NotNull RawGLXNewSingleInteger single)
	{
		super(msgId, sequenceNumber);
		this.single = single;
	}

	/**
	 * Final and required; equals, hashCode and debugReplyData all call methods on it directly, so
	 * a null would throw in any of them.
	 */
	@NotNull public final RawGLXNewSingleInteger single;

	@Override
	public GLXOpCode getMinorOpCode()
	{
		return GLXOpCode.X_GLsop_GetMaterialiv;
	}

	// This method should be overridden by derived classes
	// that have data in their responses. If there is no additional data, this should get an empty implementation
	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
	{
		single.debugString(t);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The base-class comparison runs first, so two replies with equal payloads but different
		// base-class state are still unequal.
		if (!super.equals(o)) return false;

		final RawGLGetMaterialivReply that = (RawGLGetMaterialivReply) o;

		return single.equals(that.single);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Uses the same fields as equals, keeping the equal-objects-hash-equally rule.
		result = 31 * result + single.hashCode();
		return result;
	}
}
