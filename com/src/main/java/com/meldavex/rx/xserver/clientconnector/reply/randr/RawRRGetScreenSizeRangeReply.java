/*
 * Carries the minimum and maximum screen width and height from a RandR GetScreenSizeRange reply,
 * each marked as a 16-bit unsigned wire field and followed by padding. The constructor stores the
 * four values as given. equals, hashCode and the debug writer each read those same four fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
        value = OpCode.RANDR,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode",
        minorOpcode = "RRGetScreenSizeRange")
public class RawRRGetScreenSizeRangeReply extends RawRandRReply {

    /**
     * As a CARD16 this lies in 0..65535, and the int type holds that whole unsigned range. Nothing
     * here checks that each minimum is at most the matching maximum.
     */
    @CARD16
    public final int minWidth;

    @CARD16
    public final int minHeight;

    @CARD16
    public final int maxWidth;

    @CARD16
    public final int maxHeight;

    @PAD32(4)
    @SuppressWarnings("UnusedDeclaration")
    private static final int pad = 0;

    public RawRRGetScreenSizeRangeReply(int clientIndex, long sequence, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        super(clientIndex, sequence);
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Nullable
    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRGetScreenSizeRange;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("min-width", minWidth);
        t.decimal("min-height", minHeight);
        t.decimal("max-width", maxWidth);
        t.decimal("max-height", maxHeight);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetScreenSizeRangeReply that = (RawRRGetScreenSizeRangeReply) o;

        // Lists the fields in a different order from hashCode, but both cover the same four
        // values, so equal replies still hash alike.
        return maxHeight == that.maxHeight &&
                maxWidth == that.maxWidth &&
                minHeight == that.minHeight &&
                minWidth == that.minWidth;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + minWidth;
        result = 31 * result + minHeight;
        result = 31 * result + maxWidth;
        result = 31 * result + maxHeight;
        return result;
    }
}
