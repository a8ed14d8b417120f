/*
 * Carries the reply to a GLX get-attached-objects request as a single RawGLXNewSingleInteger
 * value. Debug output, equals and hashCode all hand off to that wrapped object after the base
 * class has had its turn.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * A response to a {@link com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLGetAttachedObjectsRequest}
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetAttachedObjectsARB")
public class RawGLGetAttachedObjectsReply extends RawGLXReply
{
  @NotNull
  final public RawGLXNewSingleInteger single;

  public RawGLGetAttachedObjectsReply(int clientIndex,
                              long sequence,
                              @NotNull RawGLXNewSingleInteger single)
  {
    super(clientIndex, sequence);
    this.single = single;
  }

  @Override
  public GLXOpCode getMinorOpCode()
  {
    return GLXOpCode.X_GLsop_GetAttachedObjectsARB;
  }

  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t)
  {
    single.debugString(t);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    // Base-class equality is checked first, so two replies with equal wrapped values are still
    // unequal if super.equals rejects them.
    if (!super.equals(o))
      return false;
    RawGLGetAttachedObjectsReply that=(RawGLGetAttachedObjectsReply)o;
    return single.equals(that.single);
  }

  @Override
  public int hashCode()
  {
    // Seeding with the base hash keeps hashCode consistent with equals, which also defers to the
    // base class.
    int result=super.hashCode();
    result=31*result+single.hashCode();
    return result;
  }
}
