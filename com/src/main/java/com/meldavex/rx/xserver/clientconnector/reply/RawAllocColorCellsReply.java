/*
 * Holds the reply to an ALLOC_COLOR_CELLS request: two length fields and two int arrays, colors
 * and planes, tagged with wire-type annotations and tied to its opcode by @ReplyProtocol. The
 * constructor stores the values as given. equals and hashCode compare the arrays by content on top
 * of the base class's fields. debugReplyData writes each field into a ProtocolDebugBuilder.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.ALLOC_COLOR_CELLS)
public class RawAllocColorCellsReply extends RawReply {
    @BLOCKSIZE(4)
    public final @CARD16 int colorsLength;
    @BLOCKSIZE(4)
    public final @CARD16 int planesLength;
    @PAD8(20)
    private static final int pad = 0;
    /**
     * Each array's element count is bound to the expression naming its length field, so
     * colorsLength and colors.length must agree for both to describe the same data; each element
     * is tagged CARD32.
     */
    public final @OBJECT_ARRAY(value = "that.colorsLength", rawType = WireTypeEnum.CARD32) int[] colors;
    public final @OBJECT_ARRAY(value = "that.planesLength", rawType  = WireTypeEnum.CARD32) int[] planes;

    public RawAllocColorCellsReply(final int clientIndex,
                                   final long sequenceNumber,
                                   final int colorsLength,
                                   final int planesLength,
                                   final int[] colors,
                                   final int[] planes) {
        // The base constructor takes the client index and sequence number; the arrays are stored
        // by reference, so later changes by the caller show through here.
        super(clientIndex, sequenceNumber);
        this.colorsLength = colorsLength;
        this.planesLength = planesLength;
        this.colors = colors;
        this.planes = planes;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.ALLOC_COLOR_CELLS;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawAllocColorCellsReply that = (RawAllocColorCellsReply) o;

        return colorsLength == that.colorsLength
            && planesLength == that.planesLength
            && Arrays.equals(colors, that.colors)
            && Arrays.equals(planes, that.planes);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + colorsLength;
        result = 31 * result + planesLength;
        // Null arrays contribute 0, matching Arrays.equals, which treats two null arrays as equal.
        result = 31 * result + (colors != null ? Arrays.hashCode(colors) : 0);
        result = 31 * result + (planes != null ? Arrays.hashCode(planes) : 0);
        return result;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder t) {
        // Counts are read from the array lengths rather than from colorsLength and planesLength.
        t.decimal("npixels", colors.length);
        t.decimal("nmasks", planes.length);
        t.array("colors", colors);
        t.array("planes", planes);
    }
}
