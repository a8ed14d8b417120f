/*
 * Holds the reply to an ALLOC_NAMED_COLOR request: the allocated pixel, an exact red, green and
 * blue triple and a visual red, green and blue triple, followed by a @PAD8 entry. Unlike the other
 * reply classes here, it is final. equals checks the base class's fields inside its return
 * expression. hashCode folds all seven values onto the base hash. debugReplyData labels the first
 * triple as exact and the second as visual.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.ALLOC_NAMED_COLOR)
public final class RawAllocNamedColorReply extends RawReply {
    public final @BLOCKSIZE(9) @CARD32 int pixel; //CARD32
    public final @BLOCKSIZE(9) @CARD16 int red; //CARD16
    public final @BLOCKSIZE(9) @CARD16 int green; //CARD16
    public final @BLOCKSIZE(9) @CARD16 int blue; //CARD16
    public final @BLOCKSIZE(5) @CARD16 int visualRed; //CARD16
    public final @BLOCKSIZE(5) @CARD16 int visualGreen; //CARD16
    public final @BLOCKSIZE(5) @CARD16 int visualBlue; //CARD16
    @PAD8(8)
    private static final int pad = 0;

    public RawAllocNamedColorReply(int clientIndex,
                                   long sequenceNumber,
                                   int pixel,
                                   int red,
                                   int green,
                                   int blue,
                                   int visualRed,
                                   int visualGreen,
                                   int visualBlue) {
        super(clientIndex, sequenceNumber);
        this.pixel = pixel;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.visualRed = visualRed;
        this.visualGreen = visualGreen;
        this.visualBlue = visualBlue;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.ALLOC_NAMED_COLOR;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawAllocNamedColorReply that = (RawAllocNamedColorReply) o;

        // Because && short-circuits, the base check runs first and the field comparisons are
        // skipped when it fails, which gives the same result as the early return used in the
        // sibling classes.
        return super.equals(o)
            && blue == that.blue
            && green == that.green
            && pixel == that.pixel
            && red == that.red
            && visualBlue == that.visualBlue
            && visualGreen == that.visualGreen
            && visualRed == that.visualRed;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pixel;
        result = 31 * result + red;
        result = 31 * result + green;
        result = 31 * result + blue;
        result = 31 * result + visualRed;
        result = 31 * result + visualGreen;
        result = 31 * result + visualBlue;
        // The order follows the constructor, pixel first, so moving a line changes every hash: the
        // pixel is weighted by 31^6 and red by 31^5 on top of the base hash.
        return result;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder t) {
        t.hexInt("pixel", pixel);
        // The red, green and blue fields are printed with an exact prefix to tell them apart from
        // the visual values.
        t.hexShort("exact red", red);
        t.hexShort("exact green", green);
        t.hexShort("exact blue", blue);
        t.hexShort("visual red", visualRed);
        t.hexShort("visual green", visualGreen);
        t.hexShort("visual blue", visualBlue);
    }
}
