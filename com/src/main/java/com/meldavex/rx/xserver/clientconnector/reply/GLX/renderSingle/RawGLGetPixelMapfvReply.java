/*
 * Models the server's reply to the GLX GetPixelMapfv single request, holding one float-typed
 * single payload next to the base reply's message id and sequence number. One constructor takes
 * the payload; the other builds a default payload, so the field is set on both paths. The
 * annotation and getMinorOpCode name the same minor opcode constant. Debug output, equality and
 * hashing defer to the payload after the base-class state.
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

@ReplyProtocol( value = OpCode.GLX,minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetPixelMapfv")
public class RawGLGetPixelMapfvReply extends RawGLXReply
{

  public RawGLGetPixelMapfvReply(int msgId, long sequenceNumber, @NotNull
      RawGLXNewSingleFloat single)
  {
    super(msgId, sequenceNumber);
    this.single = single;
  }
  public RawGLGetPixelMapfvReply(int msgId, long sequenceNumber)
  {
    super(msgId, sequenceNumber);
    // Builds a payload from 0, 0.0f and null, so single is non-null even when no payload is
    // passed; equals then compares this default against the other reply's payload.
    this.single = new RawGLXNewSingleFloat(0, 0.0f, null);
  }

  @NotNull public final RawGLXNewSingleFloat single;

	@Override
	public GLXOpCode getMinorOpCode()
	{
		return GLXOpCode.X_GLsop_GetPixelMapfv;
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
		// Exact class match and equal base-class state are both required before payloads are
		// compared.
		if (!super.equals(o)) return false;

		final RawGLGetPixelMapfvReply that = (RawGLGetPixelMapfvReply) o;

		return single.equals(that.single);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Folds the payload hash into the base hash with 31, matching the fields equals compares.
		result = 31 * result + single.hashCode();
		return result;
	}
}
