/*
 * Reply to QueryTextExtents. The draw direction rides in the detail byte, followed by font and
 * overall ascent and descent as signed 16-bit values, then overall width, left and right as signed
 * 32-bit values, and 4 pad bytes. Unlike most replies here, the Java types (byte, short, int)
 * match the signed wire widths, so getDetail needs no cast. The base class prints the direction
 * before the data.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.QUERY_TEXT_EXTENTS)
public class RawQueryTextExtentsReply extends RawReply {
    /**
     * Already a byte, so getDetail returns it unchanged and negative values stay negative.
     */
    @DETAIL
    public final byte drawDirection;

    /**
     * Signed, as INT16 states, so a short holds the full -32768..32767 range.
     */
    @INT16
    public final short fontAscent;

    @INT16
    public final short fontDescent;

    @INT16
    public final short overallAscent;

    @INT16
    public final short overallDescent;

    /**
     * INT32 maps directly onto a Java int, so any int value fits.
     */
    @INT32
    public final int overallWidth;

    @INT32
    public final int overallLeft;

    @INT32
    public final int overallRight;

    @PAD8(4)
    private static final int pad = 0;

    public RawQueryTextExtentsReply(int clientIndex, long sequence, byte drawDirection, short fontAscent, short fontDescent, short overallAscent, short overallDescent, int overallWidth, int overallLeft, int overallRight) {
        super(clientIndex, sequence);
        this.drawDirection = drawDirection;
        this.fontAscent = fontAscent;
        this.fontDescent = fontDescent;
        this.overallAscent = overallAscent;
        this.overallDescent = overallDescent;
        this.overallWidth = overallWidth;
        this.overallLeft = overallLeft;
        this.overallRight = overallRight;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.QUERY_TEXT_EXTENTS;
    }

    @Override
    public byte getDetail() {
        return drawDirection;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        // The byte widens with its sign kept, so e.g. -1 prints as -1.
        t.decimal("draw-direction", drawDirection);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("font-ascent", fontAscent);
        t.decimal("font-descent", fontDescent);
        t.decimal("overall-ascent", overallAscent);
        t.decimal("overall-descent", overallDescent);
        t.decimal("overall-width", overallWidth);
        t.decimal("overall-left", overallLeft);
        t.decimal("overall-right", overallRight);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawQueryTextExtentsReply that = (RawQueryTextExtentsReply) o;

        // All eight fields are compared, so replies that differ only in overallRight are unequal.
        return drawDirection == that.drawDirection
                && fontAscent == that.fontAscent
                && fontDescent == that.fontDescent
                && overallAscent == that.overallAscent
                && overallDescent == that.overallDescent
                && overallWidth == that.overallWidth
                && overallLeft == that.overallLeft
                && overallRight == that.overallRight;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The byte and the shorts widen with sign extension, so a value of -3 adds -3 rather than
        // 65533 to the hash.
        result = 31 * result + drawDirection;
        result = 31 * result + fontAscent;
        result = 31 * result + fontDescent;
        result = 31 * result + overallAscent;
        result = 31 * result + overallDescent;
        result = 31 * result + overallWidth;
        result = 31 * result + overallLeft;
        result = 31 * result + overallRight;
        return result;
    }
}
