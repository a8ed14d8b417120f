/*
 * Holds the reply to a GLX get-buffer-parameter request: a count n and one signed parameter value,
 * with padding around them. The constructor stores both, debugReplyData prints both in decimal,
 * and equals and hashCode use both together with the base class check.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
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
 * A response to a {@link RawGLXWrappedGLRequest}
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetBufferParameteriv")
public class RawGLGetBufferParameterivReply extends RawGLXReply
{
  /**
   * Static and zero, so neither pad field stores data; with PAD32, n, param and PAD32(3), the
   * fixed part is 1 + 1 + 1 + 3 = 6 32-bit words.
   */
  @PAD32
  private static final int pad0 = 0;
  @CARD32
  final public int n;
  /**
   * The layout has only one INT32 slot whatever n is, so this class carries at most one parameter
   * value.
   */
  @INT32
  final public int param;
  @PAD32(3)
  private static final int pad1 = 0;

  public RawGLGetBufferParameterivReply(int clientIndex,
                                        long sequence,
                                        int n,
                                        int param)
  {
    super(clientIndex,sequence);
    this.n=n;
    this.param=param;
  }

  @Override
  public GLXOpCode getMinorOpCode()
  {
    return GLXOpCode.X_GLsop_GetBufferParameteriv;
  }

  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t)
  {
    t.decimal("n",n);
    t.decimal("param",param);
  }

  @Override
  public boolean equals(
    @Nullable Object o)
  {
    if (this==o)
      return true;
    if (o==null||getClass()!=o.getClass())
      return false;
    if (!super.equals(o))
      return false;
    RawGLGetBufferParameterivReply that=(RawGLGetBufferParameterivReply)o;
    return n==that.n&&param==that.param;
  }

  @Override
  public int hashCode()
  {
    int result=super.hashCode();
    // Fields are folded in the same order that equals compares them, and each step multiplies the
    // running hash by 31.
    result=31*result+n;
    result=31*result+param;
    return result;
  }
}
