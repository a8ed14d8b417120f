/*
 * Models the server's reply to the GLX GetObjectParameterivARB single request, carrying one
 * integer-typed single payload with the base reply's message id and sequence number. The
 * annotation and getMinorOpCode refer to the same minor opcode constant. Debug output writes the
 * payload, while equality and hashing combine the payload with the base-class state.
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

/**
 * The class name has no ARB suffix, but both the annotation and getMinorOpCode use
 * X_GLsop_GetObjectParameterivARB, so search by the opcode constant, not by the class name.
 */
@ReplyProtocol( value = OpCode.GLX,minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetObjectParameterivARB")
public class RawGLGetObjectParameterivReply extends RawGLXReply
{
	public RawGLGetObjectParameterivReply(int msgId, long sequenceNumber, @NotNull RawGLXNewSingleInteger single)
  {
    super(msgId, sequenceNumber);
    this.single = single;
  }

  /**
   * Final and required; equals, hashCode and debugReplyData dereference it directly.
   */
  @NotNull public final RawGLXNewSingleInteger single;

	@Override
	public GLXOpCode getMinorOpCode()
	{
		return GLXOpCode.X_GLsop_GetObjectParameterivARB;
	}

	// This method should be overridden by derived classes
	// that have data in their responses. If there is no additional data, this should get an empty implementation
	@Override
	public void debugReplyData(@NotNull ProtocolDebugBuilder t)
	{
		// Public here, unlike the protected override in most sibling replies; Java allows an
		// override to widen access.
		single.debugString(t);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLGetObjectParameterivReply that = (RawGLGetObjectParameterivReply) o;

		return single.equals(that.single);
	}

	@Override
	public int hashCode()
	{
		// Uses the same parts as equals, base state then payload, so equal replies hash alike.
		int result = super.hashCode();
		result = 31 * result + single.hashCode();
		return result;
	}
}
