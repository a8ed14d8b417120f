/*
 * Holds a GLX reply to X_GLsop_GetTexImage: the texture's width, height and depth as 32-bit
 * integers, plus the image bytes. The annotated fields give the body order: two 32-bit pads, the
 * three dimensions, one more pad, then the byte array as CARD8 elements with padding enabled. One
 * constructor takes every value; the other builds an empty reply. Debug output prints the three
 * dimensions in decimal and then the array.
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

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetTexImage")
public class RawGLGetTexImageReply extends RawGLXReply {
    @PAD32(2)
    private static final int pad=0;

    @INT32
    public final int width;

    @INT32
    public final int height;

    @INT32
    public final int depth;

    @PAD32
    private static final int pad2 = 0;

    /**
     * The element count is a length value shifted left by two, that is, multiplied by four, so a
     * length of 3 gives 12 bytes. The constructor stores the caller's array itself, so later
     * writes to it change this reply's contents, equality and hash.
     */
    @OBJECT_ARRAY(value = "that.length<<2", rawType = WireTypeEnum.CARD8, pad = true)
    public final byte[] image;

    public RawGLGetTexImageReply(int clientID, long sequenceNumber, int width, int height, int depth, byte[] image) {
        super(clientID, sequenceNumber);
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.image = image;
    }

    /**
     * Builds a reply whose dimensions are all 0 and whose image is four bytes, which Java fills
     * with zeros.
     */
    public RawGLGetTexImageReply(int clientID, long sequenceNumber) {
        super(clientID, sequenceNumber);

        width = 0;
        height = 0;
        depth = 0;
        image = new byte[4];
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetTexImage;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("depth", depth);
        t.array("image", image);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetTexImageReply that = (RawGLGetTexImageReply) o;

        if (depth != that.depth) return false;
        if (height != that.height) return false;
        if (width != that.width) return false;
        return Arrays.equals(image, that.image);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + depth;
        result = 31 * result + Arrays.hashCode(image);
        return result;
    }
}
