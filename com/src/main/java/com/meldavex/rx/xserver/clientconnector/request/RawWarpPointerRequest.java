/*
 * Holds a core WarpPointer request: source and destination window ids, a source rectangle given as
 * signed x and y with unsigned width and height, and a signed destination point. It converts to a
 * WarpPointerRequest for a Client and gives equality, hashing and a labelled trace over every
 * field.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.WarpPointerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawWarpPointerRequest extends RawRequest
{
    @NotNull
    final public RawWINDOW srcID;
    @NotNull
    final public RawWINDOW dstID;
    /**
     * INT16 fields hold signed 16-bit values, -32768 to 32767, in a Java int.
     */
    @INT16
    @AUTO_CACHE
    final public int sx;
    @INT16
    @AUTO_CACHE
    final public int sy;
    /**
     * CARD16 width and height are unsigned 16-bit values, 0 to 65535, which an int holds without
     * going negative.
     */
    @CARD16
    @AUTO_CACHE
    final public int sw;
    @CARD16
    @AUTO_CACHE
    final public int sh;
    @INT16
    @AUTO_CACHE
    final public int dx;
    @INT16
    @AUTO_CACHE
    final public int dy;

    /**
     * The six ints arrive as sx, sy, sw, sh, dx, dy, and the constructor stores them without any
     * range check.
     */
    public RawWarpPointerRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW srcID, @NotNull RawWINDOW dstID,
                                 int sx, int sy, int sw, int sh, int dx, int dy)
    {
        super(clientIndex, sequenceNumber, OpCode.WARP_POINTER);
        this.srcID = srcID;
        this.dstID = dstID;
        this.sx = sx;
        this.sy = sy;
        this.sw = sw;
        this.sh = sh;
        this.dx = dx;
        this.dy = dy;
    }

    @NotNull
    @Override
    public WarpPointerRequest createRealRequest(Client client)
    {
        return new WarpPointerRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Both windows get explicit labels so the trace tells source from destination; the ints
        // follow in constructor order.
        srcID.debugString(protocolDebugBuilder, "src window");
        dstID.debugString(protocolDebugBuilder, "dst window");
        protocolDebugBuilder.decimal("src-x", sx);
        protocolDebugBuilder.decimal("src-y", sy);
        protocolDebugBuilder.decimal("src-width", sw);
        protocolDebugBuilder.decimal("src-height", sh);
        protocolDebugBuilder.decimal("dst-x", dx);
        protocolDebugBuilder.decimal("dst-y", dy);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawWarpPointerRequest that = (RawWarpPointerRequest)o;
        // All six ints are compared before the window objects, so with && a single coordinate
        // mismatch ends the check early.
        return dx == that.dx && dy == that.dy && sh == that.sh && sw == that.sw && sx == that.sx && sy == that.sy &&
                dstID.equals(that.dstID) && srcID.equals(that.srcID);
    }

    @Override
    public int hashCode()
    {
        // Fields fold in declaration order, each step multiplying by 31. For example, with
        // superclass hash h, srcID hash a and dstID hash b, the first two steps give 31*h+a, then
        // 961*h+31*a+b, all in wrapping int arithmetic.
        int result = super.hashCode();
        result = 31 * result + srcID.hashCode();
        result = 31 * result + dstID.hashCode();
        result = 31 * result + sx;
        result = 31 * result + sy;
        result = 31 * result + sw;
        result = 31 * result + sh;
        result = 31 * result + dx;
        result = 31 * result + dy;
        return result;
    }
}
