/*
 * Carries the reply to a GLX get-booleans request as one RawGLXNewSingleBoolean object, and
 * declares no wire-annotated fields of its own. Debug output, equality and hashing all pass
 * through to bvalues, layered on the base class result.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleBoolean;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A response to a {@link com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLGetBooleanvRequest}
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetBooleanv")
public class RawGLGetBooleanvReply extends RawGLXReply
{
  /**
   * The constructor does not check this for null, and equals, hashCode and debugReplyData call
   * methods on it directly, so a null here would throw in any of them.
   */
  @NotNull
  final public RawGLXNewSingleBoolean bvalues;

  public RawGLGetBooleanvReply(
    int clientIndex,
    long sequence,
    @NotNull RawGLXNewSingleBoolean bvalues)
  {
    super(clientIndex, sequence);
    this.bvalues = bvalues;
  }

  @Override
  public GLXOpCode getMinorOpCode()
  {
    return GLXOpCode.X_GLsop_GetBooleanv;
  }

  @Override
  protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
  {
    bvalues.debugString(t);
  }

  @Override
  public boolean equals(
    @Nullable Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;
    RawGLGetBooleanvReply that=(RawGLGetBooleanvReply)o;
    return bvalues.equals(that.bvalues);
  }

  @Override
  public int hashCode()
  {
    // Seeding with the base hash and multiplying by 31 keeps hashCode in step with equals, which
    // also requires super.equals to pass.
    int result=super.hashCode();
    result=31*result+bvalues.hashCode();
    return result;
  }
}
