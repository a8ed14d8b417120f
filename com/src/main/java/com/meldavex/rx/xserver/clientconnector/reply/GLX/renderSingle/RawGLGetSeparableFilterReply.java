/*
 * Holds the decoded reply to the GLX GetSeparableFilter single request. The reply has width and
 * height as 32-bit integers between two pairs of padding words, followed by the row and column
 * filter data as padded byte arrays. One constructor takes every value, and the other builds an
 * empty reply with zero dimensions and four zero bytes in each array. debugReplyData prints both
 * dimensions in decimal and then both arrays. equals and hashCode compare the arrays by content
 * through java.util.Arrays.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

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
import org.jetbrains.annotations.Nullable;

/**
 * { req :: reply }
 * OpCode.GLX.X_GLsop_GetSeparableFilter
 */
@ReplyProtocol(
        value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetSeparableFilter")
public class RawGLGetSeparableFilterReply extends RawGLXReply {

    /**
     * The padding fields are static constants that carry only their annotation, so they add
     * nothing to instance state, equality or hashing.
     */
    @PAD32(2)
    private final static int pad0 = 0;

    @INT32
    public final int width;

    @INT32
    public final int height;

    @PAD32(2)
    private final static int pad1 = 0;


    /**
     * The element count is given by the expression that.length<<1, a left shift by one that
     * doubles the length, so 4 becomes 8. The bytes are typed as CARD8, and padding follows them.
     */
    @OBJECT_ARRAY(value = "that.length<<1", rawType = WireTypeEnum.CARD8, pad = true)
    public final byte[] row;

    @OBJECT_ARRAY(value = "that.length<<1", rawType = WireTypeEnum.CARD8, pad = true)
    public final byte[] column;

    /**
     * The arrays are stored by reference, not copied. If the caller later changes them, the change
     * shows in this reply, in its debug output and in its hash.
     */
    public RawGLGetSeparableFilterReply(final int xClientIndex, final long sequenceNumber, final int width, final int height, final byte[] row, final byte[] column) {
        super(xClientIndex, sequenceNumber);
        this.width = width;
        this.height = height;
        this.row = row;
        this.column = column;
    }

    /**
     * Java zero-fills new byte arrays, so this reply has width 0, height 0, and four zero bytes in
     * both row and column.
     */
    public RawGLGetSeparableFilterReply(final int xClientIndex, final long sequenceNumber) {
        super(xClientIndex, sequenceNumber);
        width = 0;
        height = 0;
        row = new byte[4];
        column = new byte[4];
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetSeparableFilter;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("width", width);
        t.decimal("height", height);
        t.array("row", row);
        t.array("column", column);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        @NotNull RawGLGetSeparableFilterReply that = (RawGLGetSeparableFilterReply) o;
        // Arrays.equals compares array contents. Plain equals on arrays would only match the very
        // same array instance.
        return height == that.height &&
                width == that.width &&
                Arrays.equals(column, that.column) &&
                Arrays.equals(row, that.row);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        // Arrays.hashCode hashes array contents, which matches the content comparison in equals.
        // Two replies with equal bytes in separate arrays therefore share a hash.
        result = 31 * result + Arrays.hashCode(row);
        result = 31 * result + Arrays.hashCode(column);
        return result;
    }
}
