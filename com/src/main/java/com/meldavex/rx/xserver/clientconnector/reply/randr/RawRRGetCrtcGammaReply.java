/*
 * Models the RandR GetCrtcGamma reply: a gamma ramp held as three parallel CARD16 arrays for red,
 * green and blue. The size field comes first in the data. Each array's OBJECT_ARRAY annotation
 * names that.size as its length, so all three arrays are meant to hold exactly size entries. Debug
 * output lists size and then the three arrays in wire order.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRGetCrtcGamma")
public class RawRRGetCrtcGammaReply extends RawRandRReply {
  @CARD16
  public final int size;

  @PAD16
  private static final int pad1 = 0;

  @PAD32(5)
  private static final int pad2 = 0;

  /**
   * The constructor stores the arrays it receives without checking their lengths against size.
   */
  @OBJECT_ARRAY(value = "that.size", rawType = WireTypeEnum.CARD16)
  public final int[] reds;

  @OBJECT_ARRAY(value = "that.size", rawType = WireTypeEnum.CARD16)
  public final int[] greens;

  /**
   * Only this last array carries pad = true, so the trailing padding comes after all three arrays
   * rather than after each one.
   */
  @OBJECT_ARRAY(value = "that.size", rawType = WireTypeEnum.CARD16, pad = true)
  public final int[] blues;

  public RawRRGetCrtcGammaReply(final int clientIndex, final long sequence, final int size, final int[] reds, final int[] greens, final int[] blues) {
    super(clientIndex, sequence);

    this.size = size;
    this.reds = reds;
    this.greens = greens;
    this.blues = blues;
  }

  @Override
  @Nullable
  public RandROpCode getMinorOpCode() {
    return RandROpCode.RRGetCrtcGamma;
  }

  @Override
  protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
    t.decimal("size", this.size);
    t.array("reds", this.reds);
    t.array("greens", this.greens);
    t.array("blues", this.blues);
  }
}
