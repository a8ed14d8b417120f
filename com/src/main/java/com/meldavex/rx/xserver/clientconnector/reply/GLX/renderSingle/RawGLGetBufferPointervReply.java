/*
 * Models the reply to a GLX get-buffer-pointer request, whose layout switches on n. When n is 1
 * the value sits in two inline 32-bit halves; otherwise it follows as an INT32 array. The @IF
 * expressions on the fields pick the wire branch, but debugReplyData picks its branch by whether
 * params is null. Callers building a reply should therefore pass a null array exactly when n is 1.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * A response to a {@link RawGLXWrappedGLRequest}
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetBufferPointerv")
public class RawGLGetBufferPointervReply extends RawGLXReply
{
  @PAD32
  private static final int pad0 = 0;
  @CARD32
  final public int n;
  /**
   * Both branches fill 16 bytes after n, either as two INT32 halves plus PAD32(2) or as PAD32(4)
   * alone, so the fixed part is six 32-bit words either way.
   */
  @IF("that.n == 1")
  @INT32
  final public int param_lo;
  @IF("that.n == 1")
  @INT32
  final public int param_hi;
  @IF("that.n == 1")
  @PAD32(2)
  private static final int pad1 = 0;
  @IF("that.n != 1")
  @PAD32(4)
  private static final int pad2 = 0;
  /**
   * The length expression n<<1 gives two INT32 entries per element; for n = 3 that is 3 << 1 = 6
   * ints.
   */
  @IF("that.n != 1")
  @OBJECT_ARRAY(value = "that.n<<1", rawType = WireTypeEnum.INT32)
  final public int params[];

  public RawGLGetBufferPointervReply(
    int clientIndex,
    long sequence,
    int n,
    int param_lo,
    int param_hi,
    int[] params
  )
  {
    super(clientIndex, sequence);
    this.n = n;
    this.param_lo = param_lo;
    this.param_hi = param_hi;
    this.params = params;
  }

  @Override
  public GLXOpCode getMinorOpCode()
  {
    return GLXOpCode.X_GLsop_GetBufferPointerv;
  }

  @Override
  protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
  {
    t.decimal("n", n);
    if (params == null)
    {
      t.decimal("param_lo", param_lo);
      t.decimal("params_hi", param_hi);
    }
    else
    {
      t.array("params", params);
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;
    RawGLGetBufferPointervReply that=(RawGLGetBufferPointervReply)o;
    // All fields are compared whatever n is, so the unused inline halves or the array still affect
    // equality.
    return n==that.n &&
           param_hi==that.param_hi &&
           param_lo==that.param_lo &&
           Arrays.equals(params,that.params);
  }

  @Override
  public int hashCode()
  {
    int result=super.hashCode();
    result=31*result+n;
    result=31*result+param_lo;
    result=31*result+param_hi;
    // A null params, the n == 1 form, contributes 0 to the hash.
    result=31*result+(params!=null ? Arrays.hashCode(params):0);
    return result;
  }
}
