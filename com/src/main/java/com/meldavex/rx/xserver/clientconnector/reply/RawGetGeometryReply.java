/*
 * Holds the X11 GetGeometry reply for a drawable: its depth, root window, position, size and
 * border width, each field tagged with the wire-type annotation it is encoded as. Depth is not
 * part of the body; getDetail supplies it as the reply header's detail byte, and debugReplyDetail
 * prints it apart from the body fields that debugReplyData prints. equals and hashCode cover all
 * seven fields on top of the base reply's.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(OpCode.GET_GEOMETRY)
public class RawGetGeometryReply extends RawReply
{
    /**
     * Carried in the header's detail byte instead of the body, so it needs no body wire-type tag.
     */
    @DETAIL
    @AUTO_CACHE
    public final int drawableDepth;

    @NotNull
    public final RawWINDOW rootwindowXID;

    /**
     * Signed 16-bit values, since the drawable's position relative to its parent may be negative.
     */
    @INT16
    @AUTO_CACHE
    public final int x, y;

    @CARD16
    @AUTO_CACHE
    public final int drawableWidth, drawableHeight, borderWidth;

    /**
     * These ten bytes fill the reply to 32 bytes: 8 header bytes, 4 for the root window, 10 for
     * the five 16-bit fields, then this padding.
     */
    @PAD8(10)
    private final static int pad = 0;

    public RawGetGeometryReply(int sender, long sequence, int drawableDepth, @NotNull RawWINDOW rootwindowXID, int x, int y, int drawableWidth, int drawableHeight, int borderWidth)
    {
        super(sender, sequence);
        this.drawableDepth = drawableDepth;
        this.rootwindowXID = rootwindowXID;
        this.x = x;
        this.y = y;
        this.drawableWidth = drawableWidth;
        this.drawableHeight = drawableHeight;
        this.borderWidth = borderWidth;
    }

    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.GET_GEOMETRY;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetGeometryReply that = (RawGetGeometryReply) o;

        if (borderWidth != that.borderWidth) return false;
        if (drawableDepth != that.drawableDepth) return false;
        if (drawableHeight != that.drawableHeight) return false;
        if (drawableWidth != that.drawableWidth) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        return rootwindowXID.equals(that.rootwindowXID);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + drawableDepth;
        result = 31 * result + rootwindowXID.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + drawableWidth;
        result = 31 * result + drawableHeight;
        result = 31 * result + borderWidth;
        return result;
    }

    @Override
    public byte getDetail()
    {
        // The cast keeps only the low 8 bits: a depth of 24 stays 24, while a value above 255
        // would wrap, e.g. 256 becomes 0.
        return (byte) drawableDepth;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        rootwindowXID.debugString(t, "root");

        t.decimal("x", x);
        t.decimal("y", y);

        t.decimal("width", drawableWidth);
        t.decimal("height", drawableHeight);

        t.decimal("border-width", borderWidth);
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t)
    {
        t.decimal("depth", drawableDepth);
    }
}
