/*
 * Reply to QueryBestSize: a width and a height, each a 16-bit unsigned field, followed by 20 pad
 * bytes. It has no detail value, so the base class's zero detail byte applies.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.QUERY_BEST_SIZE)
public class RawQueryBestSizeReply extends RawReply {
    /**
     * Held in an int, but the wire has only 16 unsigned bits, so valid values run 0..65535.
     */
    @CARD16
    public final int width;

    @CARD16
    public final int height;

    @PAD8(20)
    private static final int pad = 0;

    public RawQueryBestSizeReply(int clientIndex, long sequence, int width, int height) {
        super(clientIndex, sequence);
        this.width = width;
        this.height = height;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.QUERY_BEST_SIZE;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Printed as width and then height, after the sequence number that the base class prints.
        t.decimal("width", width);
        t.decimal("height", height);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawQueryBestSizeReply that = (RawQueryBestSizeReply) o;

        // Both dimensions must match as well as the base fields, e.g. 32x16 and 16x32 are unequal.
        return width == that.width
                && height == that.height;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folding order separates swapped sizes: with base b, 32x16 adds 32*31+16=1008 to b*961,
        // while 16x32 adds 528.
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
