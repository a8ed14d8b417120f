/*
 * Models the reply to a QueryColors request: a color count, 22 bytes of padding, then one RGB
 * entry per queried color. The OBJECT_ARRAY expression ties the array's length to nColors, and the
 * SUPERCACHE annotation groups the opcode, length, count and colors as one field set. The count
 * and the array come unchecked from the constructor; equals, hashCode and debugReplyData all read
 * both.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRGB;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *      [CARD16] number of colors
 *          PAD[22]
 *
 *          [RGB*] the colors queried
 *
 */
@ReplyProtocol
(
    OpCode.QUERY_COLORS
)
@SUPERCACHE
(
    @FIELDSET({"opcode", "length", "nColors", "colors"})
)
public final class RawQueryColorsReply extends RawReply
{
    /** the number of colors */
    @CARD16
    @BLOCKSIZE(5)
    public final int nColors;
    // Static, so it holds no per-reply value; its annotation places the 22 pad bytes between the
    // count and the colors.
    @PAD8(22)
    private static final int pad = 0;

    /** all the colors queried */
    @OBJECT_ARRAY("that.nColors")
    public final RawRGB[] colors;

    public RawQueryColorsReply(int clientIndex, long sequenceNumber, int nColors, RawRGB[] colors)
    {
        super(clientIndex, sequenceNumber);
        this.nColors = nColors;
        this.colors = colors;
    }

    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.QUERY_COLORS;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        if(!super.equals(o))
        {
            return false;
        }

        RawQueryColorsReply that = (RawQueryColorsReply) o;

        // Arrays.equals compares the colors element by element and treats two null arrays as
        // equal.
        return nColors == that.nColors && Arrays.equals(colors, that.colors);

    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode hashes the colors by content, matching equals, and yields 0 for a null
        // array.
        int result = super.hashCode();
        result = 31 * result + nColors;
        result = 31 * result + Arrays.hashCode(colors);
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        // The count is always printed, even when it matches the array length, then each color in
        // array order without an index label.
        t.decimal("num-colors", nColors);

        t.iteration("colors", colors, new IArrayElementDebug()
        {
            @Override
            public void debugElement(int index, Object element)
            {
                ((RawRGB)element).debugString(t);
            }
        });
    }
}
