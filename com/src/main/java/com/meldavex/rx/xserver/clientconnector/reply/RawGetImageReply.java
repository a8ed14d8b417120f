/*
 * Reply to GetImage. The depth goes in the detail byte, then the visual id, 20 pad bytes and the
 * image bytes follow in declaration order. The base class builds debug text by calling
 * debugReplyDetail and then debugReplyData, so the depth prints before the visual id and buffer.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.GET_IMAGE)
public class RawGetImageReply extends RawReply {
    @DETAIL
    public final int depth;

    @CARD32
    public final int visualID;

    @PAD8(20)
    private static final int pad = 0;

    /**
     * Kept by reference, so later changes to the caller's array show up in this reply's equality
     * and hash.
     */
    public final byte[] buf;

    public RawGetImageReply(int clientIndex, long sequence, int depth, int visualID, byte[] buf) {
        super(clientIndex, sequence);
        this.depth = depth;
        this.visualID = visualID;
        this.buf = buf;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_IMAGE;
    }

    @Override
    public byte getDetail() {
        // The cast keeps only the low 8 bits, e.g. a depth of 24 gives 24, but 256 would give 0.
        return (byte) depth;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("depth", depth);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("visual-id", visualID);
        t.array("buf", buf);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetImageReply that = (RawGetImageReply) o;

        return depth == that.depth
                && visualID == that.visualID
                && Arrays.equals(buf, that.buf);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + depth;
        result = 31 * result + visualID;
        // Hashes array contents, consistent with the content comparison in equals.
        result = 31 * result + Arrays.hashCode(buf);
        return result;
    }
}
