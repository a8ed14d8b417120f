/*
 * Holds the reply to an ALLOC_COLOR_PLANES request: a pixel count, three CARD32 channel masks and
 * a pixel array, with @PAD8 entries between groups of fields. equals and hashCode combine the base
 * class's result with every field and compare the array by content. debugReplyData prints the
 * masks in hex and the pixels as an array.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.ALLOC_COLOR_PLANES)
public class RawAllocColorPlanesReply extends RawReply {
    public final @CARD16 int pixelsLength;
    @PAD8(2)
    private static final int pad1 = 0;
    public final @CARD32 int redMask;
    public final @CARD32 int greenMask;
    public final @CARD32 int blueMask;
    @PAD8(8)
    private static final int pad2 = 0;
    /**
     * The element count is bound to pixelsLength through the named expression, so the
     * constructor's pixelsLength and pixels.length must agree for both to describe the same data;
     * nothing here checks that.
     */
    public final @OBJECT_ARRAY(value = "that.pixelsLength", rawType = WireTypeEnum.CARD32) int[] pixels;

    public RawAllocColorPlanesReply(final int clientIndex,
                                    final long sequenceNumber,
                                    final int pixelsLength,
                                    final int redMask,
                                    final int greenMask,
                                    final int blueMask,
                                    final int[] pixels) {
        // Values are stored unchecked; the masks are plain ints, so a CARD32 mask with its top bit
        // set is held as a negative number, e.g. 0x80000000 becomes -2147483648.
        super(clientIndex, sequenceNumber);
        this.pixelsLength = pixelsLength;
        this.redMask = redMask;
        this.greenMask = greenMask;
        this.blueMask = blueMask;
        this.pixels = pixels;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.ALLOC_COLOR_PLANES;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawAllocColorPlanesReply that = (RawAllocColorPlanesReply) o;

        // The comparison order differs from hashCode, which does not matter because every field
        // must match.
        return blueMask == that.blueMask
            && greenMask == that.greenMask
            && pixelsLength == that.pixelsLength
            && redMask == that.redMask
            && Arrays.equals(pixels, that.pixels);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pixelsLength;
        result = 31 * result + redMask;
        result = 31 * result + greenMask;
        result = 31 * result + blueMask;
        // Each step multiplies by 31, so swapped masks hash differently: with base 0 and
        // pixelsLength 0, red 1 and green 0 leave 31 after the green step, while red 0 and green 1
        // leave 1.
        result = 31 * result + (pixels != null ? Arrays.hashCode(pixels) : 0);
        return result;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder t) {
        t.decimal("nPixels", pixels.length);
        t.hexInt("red-mask", redMask);
        t.hexInt("green-mask", greenMask);
        t.hexInt("blue-mask", blueMask);
        t.array("pixels", pixels);
    }
}
