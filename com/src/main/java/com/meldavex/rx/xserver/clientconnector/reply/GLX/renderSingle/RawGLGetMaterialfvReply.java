/*
 * Models the server's reply to the GLX GetMaterialfv single request: one float-typed single
 * payload alongside the message id and sequence number passed to the base reply. The annotation
 * binds the class to the GLX major opcode and the named minor opcode, and getMinorOpCode returns
 * that same constant, so the two must be changed together. Debug output, equality and hashing each
 * defer to the payload after the base-class state.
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

@ReplyProtocol( value = OpCode.GLX,minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetMaterialfv")
public class RawGLGetMaterialfvReply extends RawGLXReply
{
	public RawGLGetMaterialfvReply(int msgId, long sequenceNumber, @NotNull RawGLXNewSingleFloat single)
	{
		super(msgId, sequenceNumber);
		this.single = single;
	}

	/**
	 * Required and final; equals and hashCode dereference it with no null check, so passing null
	 * to the constructor would make both throw.
	 */
	@NotNull public final RawGLXNewSingleFloat single;

	@Override
	public GLXOpCode getMinorOpCode()
	{
		return GLXOpCode.X_GLsop_GetMaterialfv;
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
		// Comparing getClass rather than using instanceof keeps equality symmetric, so no subclass
		// instance equals this class; the base-class state is compared before the payload.
		if (!super.equals(o)) return false;

		final RawGLGetMaterialfvReply that = (RawGLGetMaterialfvReply) o;

		return single.equals(that.single);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Folds the payload hash into the base hash with the usual 31 multiplier, so replies that
		// are equal by equals also hash alike.
		result = 31 * result + single.hashCode();
		return result;
	}
}
