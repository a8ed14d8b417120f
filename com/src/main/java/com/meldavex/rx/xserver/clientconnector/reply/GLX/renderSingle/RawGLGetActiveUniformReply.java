/*
 * Holds the server's reply to a GLX get-active-uniform request: three 32-bit counters followed by
 * a byte array whose length expression names count. The field annotations give wire types and
 * padding in declaration order. The constructor only stores the values, and debugReplyData, equals
 * and hashCode read the same four fields. getMinorOpCode must name the same constant as the
 * minorOpcode string in the class annotation.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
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
import org.jetbrains.annotations.Nullable;

/**
 * A response to a {@link com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLGetActiveUniformRequest}
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetActiveUniformARB")
public class RawGLGetActiveUniformReply extends RawGLXReply
{
  /**
   * Static and always zero, so this and the other pad field hold no per-reply data and only mark
   * padding slots in the layout; with three CARD32 fields and PAD32(2), the fixed part is 1 + 3 +
   * 2 = 6 32-bit words before buf.
   */
  @PAD32
  private static final int pad0 = 0;
  @CARD32
  final public int count;
  @CARD32
  final public int size;
  @CARD32
  final public int vartype;
  @PAD32(2)
  private static final int pad1 = 0;
  @OBJECT_ARRAY(value = "that.count", rawType = WireTypeEnum.CARD8, pad = true)
  final public byte[] buf;

  public RawGLGetActiveUniformReply(int clientIndex,
                                    long sequence,
                                    int count,
                                    int size,
                                    int vartype,
                                    byte[] buf)
  {
    super(clientIndex, sequence);
    this.count=count;
    this.size=size;
    this.vartype=vartype;
    // The array is kept as given, not copied, so later writes to it change what equals and
    // hashCode see.
    this.buf=buf;
  }

  @Override
  public GLXOpCode getMinorOpCode()
  {
    return GLXOpCode.X_GLsop_GetActiveUniformARB;
  }

  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t)
  {
    t.decimal("count",count);
    // The size field is labelled varsize in the output, and vartype is shown in hex rather than
    // decimal.
    t.decimal("varsize",size);
    t.hexInt("vartype",vartype);
    t.array("active uniform",buf);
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
    RawGLGetActiveUniformReply that=(RawGLGetActiveUniformReply)o;
    return count==that.count &&
           size==that.size &&
           vartype==that.vartype &&
           Arrays.equals(buf,that.buf);
  }

  @Override
  public int hashCode()
  {
    int result=super.hashCode();
    result=31*result+count;
    result=31*result+size;
    result=31*result+vartype;
    result=31*result+Arrays.hashCode(buf);
    return result;
  }
}
