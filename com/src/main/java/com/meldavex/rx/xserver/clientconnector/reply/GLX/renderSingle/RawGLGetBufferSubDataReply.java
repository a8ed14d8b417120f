/*
 * Models the reply to a GLX get-buffer-sub-data request, whose layout switches on n: a single
 * inline byte when n is 1, otherwise a byte array of n entries. The @IF expressions choose the
 * wire branch, and debugReplyData makes the same choice by testing n, so the printed form follows
 * the n == 1 rule.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A response to a {@link RawGLXWrappedGLRequest}
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetBufferSubData")
public class RawGLGetBufferSubDataReply extends RawGLXReply
{
  @PAD32
  private static final int pad0 = 0;
  @CARD32
  final public int n;
  /**
   * With n == 1, the byte plus PAD8(15) fills 16 bytes, the same span that PAD32(4) gives the
   * other branch, which keeps the fixed part at six 32-bit words.
   */
  @IF("that.n == 1")
  @CARD8
  final public byte param;
  @IF("that.n == 1")
  @PAD8(15)
  private static final int pad1 = 0;
  @IF("that.n != 1")
  @PAD32(4)
  private static final int pad2 = 0;
  /**
   * Sized by n itself, one CARD8 per entry, with the pad flag set; for n = 5 that is five bytes.
   */
  @IF("that.n != 1")
  @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD8, pad = true)
  final public byte params[];

  public RawGLGetBufferSubDataReply(
    int clientIndex,
    long sequence,
    int n,
    byte param,
    byte[] params
  )
  {
    super(clientIndex, sequence);
    this.n = n;
    this.param = param;
    this.params = params;
  }

  @Override
  public GLXOpCode getMinorOpCode()
  {
    return GLXOpCode.X_GLsop_GetBufferSubData;
  }

  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t)
  {
    if (n == 1)
    {
      t.decimal("param", param);
    }
    else
    {
      t.array("params", params);
    }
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
    RawGLGetBufferSubDataReply that=(RawGLGetBufferSubDataReply)o;
    // param and params are both compared whatever n is, so the unused member of the pair still
    // counts for equality.
    return n==that.n &&
           param==that.param &&
           Arrays.equals(params,that.params);
  }

  @Override
  public int hashCode()
  {
    int result=super.hashCode();
    result=31*result+n;
    // The byte is widened to int with its sign, so a byte of 0xFF adds -1, and Arrays.hashCode
    // gives 0 for a null params.
    result=31*result+param;
    result=31*result+Arrays.hashCode(params);
    return result;
  }
}
