/*
 * Holds the reply to an ALLOC_COLOR request: three 16-bit color components and a 32-bit pixel,
 * separated by @PAD8 entries. equals and hashCode extend the base class's results with all four
 * values. debugReplyData prints them in hex, the components as shorts and the pixel as an int.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.SEQ_NUM_CACHE;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.ALLOC_COLOR)
public class RawAllocColorReply extends RawReply {

    public final @BLOCKSIZE(6) @CARD16 @SEQ_NUM_CACHE int red;
    public final @BLOCKSIZE(6) @CARD16 @SEQ_NUM_CACHE int green;
    public final @BLOCKSIZE(6) @CARD16 @SEQ_NUM_CACHE int blue;
    @PAD8(2)
    private static final int pad1 = 0;
    public final @BLOCKSIZE(9) @CARD32 int pixel;
    @PAD8(12)
    private static final int pad2 = 0;

    public RawAllocColorReply(int clientIndex, long sequenceNumber, int red, int green, int blue, int pixel) {
        super(clientIndex, sequenceNumber);
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.pixel = pixel;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.ALLOC_COLOR;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawAllocColorReply that = (RawAllocColorReply) o;

        return blue == that.blue
            && green == that.green
            && pixel == that.pixel
            && red == that.red;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + red;
        result = 31 * result + green;
        result = 31 * result + blue;
        // Worked value: with base hash h and red 1, green 2, blue 3, pixel 4, the result is
        // 923521h + 31810, with overflow wrapping as int arithmetic does.
        result = 31 * result + pixel;
        return result;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder t) {
        // The CARD16 components live in int fields, so they are printed with hexShort, while the
        // pixel uses hexInt.
        t.hexShort("red", red);
        t.hexShort("green", green);
        t.hexShort("blue", blue);
        t.hexInt("pixel", pixel);
    }
}
