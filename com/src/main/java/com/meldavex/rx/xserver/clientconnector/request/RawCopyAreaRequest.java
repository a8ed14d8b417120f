package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.CopyAreaRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This request copies contents from a drawable to another drawable.
 */
@SuppressWarnings("WeakerAccess")
@SUPERCACHE( {
        // Two field sets are declared. The first lists every field of the request; the second
        // lists only the opcode, the length and the three resource IDs, without the coordinates
        // and size.
        @FIELDSET( { "opcode", "length", "sid", "did", "gid", "sx", "sy", "dx", "dy", "w", "h" } ),
        @FIELDSET( { "opcode", "length", "sid", "did", "gid" } )
} )
public final class RawCopyAreaRequest extends RawRequest {
    /**
     * The source drawable. The source drawable can be a window or pixmap.
     */
    @NotNull public final RawDRAWABLE sid;

    /**
     * The destination drawable. The destination drawable can be a window or pixmap.
     */
    @NotNull public final RawDRAWABLE did;

    /**
     * The client must specify a graphics context that is created for the same screen as the destination drawable.
     */
    @NotNull public final RawGCONTEXT gid;

    /**
     * The x coordinate of the source rectangle (relative to the source drawable's origin);
     */
    @INT16
    @AUTO_CACHE
    public final int sx;

    /**
     * The y coordinate of the source rectangle (relative to the source drawable's origin);
     */
    @INT16
    @AUTO_CACHE
    public final int sy;

    /**
     * The x coordinate of the destination rectangle (relative to the destination drawable's origin);
     */
    @INT16
    @AUTO_CACHE
    public final int dx;

    /**
     * The y coordinate of the destination rectangle (relative to the destination drawable's origin);
     */
    @INT16
    @AUTO_CACHE
    public final int dy;

    /**
     * The width of the source and destination rectangles, specified in pixels.
     */
    @CARD16
    @AUTO_CACHE
    public final int w;

    /**
     * The height of the source and destination rectangles, specified in pixels.
     */
    @CARD16
    @AUTO_CACHE
    public final int h;

    /**
     * Create a new RawCopyAreaRequest object.
     * @param clientIndex       identifies the client from which this request was received
     * @param sequenceNumber    identifies the position of this request in the client's request stream. Used to match
     *                          the result from replies and errors.
     * @param sid               the source drawable. The source drawable can be a window or pixmap.
     * @param did               the destination drawable. The destination drawable can be a window or pixmap.
     * @param gid               the graphics context
     * @param sx                the x coordinate of the source rectangle (relative to the source drawable's origin)
     * @param sy                the y coordinate of the source rectangle (relative to the source drawable's origin)
     * @param dx                the x coordinate of the destination rectangle (relative to the destination drawable's
     *                          origin)
     * @param dy                the y coordinate of the destination rectangle (relative to the destination drawable's
     *                          origin)
     * @param w                 the width of the source and destination rectangles, specified in pixels
     * @param h                 the height of the source and destination rectangles, specified in pixels
     */
    public RawCopyAreaRequest(int clientIndex, long sequenceNumber, @NotNull RawDRAWABLE sid,
            @NotNull RawDRAWABLE did, @NotNull RawGCONTEXT gid, int sx, int sy, int dx, int dy, int w, int h) {
        // The opcode is fixed to COPY_AREA, so every instance of this class is a CopyArea request.
        super( clientIndex, sequenceNumber, OpCode.COPY_AREA );

        // Values are stored as given. Nothing here checks that sx, sy, dx and dy fit INT16 (-32768
        // to 32767) or that w and h fit CARD16 (0 to 65535).
        this.sid = sid;
        this.did = did;
        this.gid = gid;
        this.sx = sx;
        this.sy = sy;
        this.dx = dx;
        this.dy = dy;
        this.w = w;
        this.h = h;
    }

    @NotNull
    @Override
    public CopyAreaRequest createRealRequest(Client client) {
        return new CopyAreaRequest( client, this );
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Both drawables share one type, so each gets an explicit label to tell source from
        // destination in the trace. The graphics context keeps its default label.
        sid.debugString( protocolDebugBuilder, "src-drawable" );
        did.debugString( protocolDebugBuilder, "dst-drawable" );
        gid.debugString( protocolDebugBuilder );
        protocolDebugBuilder.decimal( "src-x", sx );
        protocolDebugBuilder.decimal( "src-y", sy );
        protocolDebugBuilder.decimal( "dst-x", dx );
        protocolDebugBuilder.decimal( "dst-y", dy );
        protocolDebugBuilder.decimal( "width", w );
        protocolDebugBuilder.decimal( "height", h );
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Base-class equality is checked before any field of this class.
        if (! super.equals( o )) {
            return false;
        }

        RawCopyAreaRequest that = (RawCopyAreaRequest)o;

        // sid, did and gid are dereferenced without null checks, relying on their @NotNull
        // contract.
        return dx == that.dx
                && dy == that.dy
                && h == that.h
                && sx == that.sx
                && sy == that.sy
                && w == that.w
                && did.equals( that.did )
                && gid.equals( that.gid )
                && sid.equals( that.sid );

    }

    @Override
    public int hashCode() {
        // This folds in the same fields that equals compares, so equal requests hash alike. The
        // order differs from equals, which does not affect correctness.
        int result = super.hashCode();
        result = 31 * result + sid.hashCode();
        result = 31 * result + did.hashCode();
        result = 31 * result + gid.hashCode();
        result = 31 * result + sx;
        result = 31 * result + sy;
        result = 31 * result + dx;
        result = 31 * result + dy;
        result = 31 * result + w;
        result = 31 * result + h;
        return result;
    }
}
