/*
 * Holds the reply to a Xinerama screen query: a screen count plus one x, y, width and height, each
 * annotated as 16 bits. The constructor stores all five, equality and hashing use all five
 * together with the base-class state, and the debug output lists width and height.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinerama;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINERAMA, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode", minorOpcode = "XineramaQueryScreens")
public class RawXineramaQueryScreensReply extends RawXineramaReply{

    public final @CARD16 int numScreens;

    /**
     * Public, unlike the padding fields of the other replies, but still static and final, so it
     * adds nothing to any instance; it is annotated as 22 bytes of padding between numScreens and
     * x.
     */
    public @PAD8(22) static final int pad8 = 0;


    public final @CARD16 int x;
    public final @CARD16 int y;
    public final @CARD16 int width;
    public final @CARD16 int height;

    public RawXineramaQueryScreensReply(int client, long sequenceNumber, int numScreens, int x, int y, int width, int height){
    super(client, sequenceNumber);
    // Fields are assigned in a different order from their declaration; each is a plain final
    // field, so the order has no effect.
    this.width = width;
    this.height = height;
    this.numScreens = numScreens;
    this.x = x;
    this.y = y;
    }

    @Override
    public XineramaOpCode getMinorOpCode(){
    return XineramaOpCode.XineramaQueryScreens;
    }

    @Override
    public boolean equals(@Nullable final Object o){
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;
      final RawXineramaQueryScreensReply that = (RawXineramaQueryScreensReply) o;
      // The getClass check above means a subclass instance never equals an instance of this class,
      // even with the same five values.
      return x == that.x && y == that.y && numScreens == that.numScreens && width == that.width && height == that.height;
    }

    @Override
    public int hashCode(){
      int result = super.hashCode();
      result = 31 * result + x;
      result = 31 * result + y;
      result = 31 * result + numScreens;
      result = 31 * result + width;
      result = 31 * result + height;
      return result;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t){
        t.decimal("width", width);
        t.decimal("height", height);
    }
}
