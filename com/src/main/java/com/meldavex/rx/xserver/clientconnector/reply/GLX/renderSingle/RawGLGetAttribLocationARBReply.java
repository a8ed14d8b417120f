/*
 * Represents the reply to a GLX get-attrib-location request, which carries one signed 32-bit
 * result. The constructor stores it, debugReplyData prints it under the label value, and equals
 * and hashCode combine it with the base class result.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A response to a {@link com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLGetAttribLocationARBRequest}
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetAttribLocation")
public class RawGLGetAttribLocationARBReply extends RawGLXReply
{
  /**
   * Declared INT32 rather than CARD32, so the value is treated as signed and may be negative.
   */
  @INT32
  final public int retval;
  /**
   * Static and zero, so it stores nothing per reply; PAD32(5) after the one result word makes six
   * 32-bit words in the fixed part, the same size as the other replies here.
   */
  @PAD32(5)
  private static final int pad = 0;

  public RawGLGetAttribLocationARBReply(
    int clientIndex,
    long sequence,
    int retval)
  {
    super(clientIndex, sequence);
    this.retval = retval;
  }

  @Override
  public GLXOpCode getMinorOpCode()
  {
    return GLXOpCode.X_GLsop_GetAttribLocation;
  }

  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t)
  {
    t.decimal("value",retval);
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
    RawGLGetAttribLocationARBReply that=(RawGLGetAttribLocationARBReply)o;
    return retval == that.retval;
  }

  @Override
  public int hashCode()
  {
    int result=super.hashCode();
    result=31*result+retval;
    return result;
  }
}
