/*
 * Models the server's reply to the GLX GetMinmaxParameteriv single request, holding one
 * integer-typed single payload in addition to the base reply's message id and sequence number. The
 * annotation and getMinorOpCode both name the same minor opcode constant, so a rename must touch
 * both. Debug output writes just the payload; equality and hashing fold the payload into the
 * base-class result.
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

@ReplyProtocol( value = OpCode.GLX,minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetMinmaxParameteriv")
public class RawGLGetMinmaxParameterivReply extends RawGLXReply
{
	public RawGLGetMinmaxParameterivReply(int msgId, long sequenceNumber, @NotNull RawGLXNewSingleInteger single)
	{
		super(msgId, sequenceNumber);
		this.single = single;
	}

	/**
	 * Final and required; equals, hashCode and debugReplyData call into it without a null check.
	 */
	@NotNull public final RawGLXNewSingleInteger single;

	@Override
	public GLXOpCode getMinorOpCode()
	{
		return GLXOpCode.X_GLsop_GetMinmaxParameteriv;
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
		// The getClass test keeps equality symmetric, so no subclass ever equals this class, and
		// the base fields are compared before the payload.
		if (!super.equals(o)) return false;

		final RawGLGetMinmaxParameterivReply that = (RawGLGetMinmaxParameterivReply) o;

		return single.equals(that.single);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Combines the base hash and the payload hash with 31, consistent with the two checks in
		// equals.
		result = 31 * result + single.hashCode();
		return result;
	}
}
