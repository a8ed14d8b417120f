/*
 * Models the server's reply to the GLX GetMinmaxParameterfv single request, carrying one
 * float-typed single payload on top of the base reply's message id and sequence number. The
 * annotation and getMinorOpCode name the same minor opcode constant, and a mismatch between them
 * would pair the class with the wrong request. Debug output writes only the payload, while
 * equality and hashing combine the payload with the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol( value = OpCode.GLX,minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetMinmaxParameterfv")
public class RawGLGetMinmaxParameterfvReply extends RawGLXReply
{
	public RawGLGetMinmaxParameterfvReply (int msgId, long sequenceNumber, @NotNull RawGLXNewSingleFloat single)
	{
		super(msgId, sequenceNumber);
		this.single = single;
	}

	/**
	 * Final and required; every method below dereferences it, so the constructor must never
	 * receive null.
	 */
	@NotNull public final RawGLXNewSingleFloat single;

	@Override
	public GLXOpCode getMinorOpCode()
	{
		return GLXOpCode.X_GLsop_GetMinmaxParameterfv;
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
		// Exact class match plus base-class equality must both hold before the payloads are
		// compared.
		if (!super.equals(o)) return false;

		final RawGLGetMinmaxParameterfvReply that = (RawGLGetMinmaxParameterfvReply) o;

		return single.equals(that.single);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Starts from the base hash and mixes in the payload with the multiplier 31, matching the
		// fields equals compares.
		result = 31 * result + single.hashCode();
		return result;
	}
}
