package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.CopyPlaneRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This request copies a single bit plane of the specified source rectangle
 * to a destination drawable.
 * When the destination's depth is greater than one, the source bit plane is
 * copied to bit position plane in each pixel, and the other bit planes in
 * the destination remain unchanged.
 */
@SUPERCACHE( {
        // The first field set is the full CopyArea-style set with plane added. The second again
        // holds only the opcode, the length and the three resource IDs.
        @FIELDSET( { "opcode", "length", "sid", "did", "gid", "sx", "sy", "dx", "dy", "w", "h", "plane" } ),
        @FIELDSET( { "opcode", "length", "sid", "did", "gid" } )
} )
@SuppressWarnings("WeakerAccess")
public final class RawCopyPlaneRequest extends RawRequest {
    /**
     * The source drawable. The source drawable can be a window or pixmap.
     */
    @NotNull public final RawDRAWABLE sid;

    /**
     * The destination drawable. The destination drawable can be a window or pixmap.
     */
    @NotNull public final RawDRAWABLE did;

    /**
     * The client must specify a graphics ID that is created for the same screen as the destination drawable and have the
     * same root and depth as the source drawable.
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
     * Specifies which bit plane of the source contains the pixel data to copy.
     */
    @CARD32
    @AUTO_CACHE
    public final int plane;

    /**
     * Create a new RawCopyPlaneRequest object.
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
     * @param plane             the bit plane
     */
    public RawCopyPlaneRequest(int clientIndex, long sequenceNumber, @NotNull RawDRAWABLE sid,
            @NotNull RawDRAWABLE did, @NotNull RawGCONTEXT gid, int sx, int sy, int dx, int dy, int w, int h, int plane) {
        // The opcode is fixed to COPY_PLANE. The field layout otherwise mirrors RawCopyAreaRequest
        // with plane added.
        super( clientIndex, sequenceNumber, OpCode.COPY_PLANE );

        // There is no range check here. Coordinates are meant to fit INT16, w and h CARD16, and
        // plane CARD32, but any int is accepted.
        this.sid = sid;
        this.did = did;
        this.gid = gid;
        this.sx = sx;
        this.sy = sy;
        this.dx = dx;
        this.dy = dy;
        this.w = w;
        this.h = h;
        this.plane = plane;
    }

    @NotNull
    @Override
    public CopyPlaneRequest createRealRequest(Client client) {
        return new CopyPlaneRequest( client, this );
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Source and destination share a type, so both get explicit labels in the trace.
        sid.debugString( protocolDebugBuilder, "src-drawable" );
        did.debugString( protocolDebugBuilder, "dst-drawable" );

        gid.debugString( protocolDebugBuilder );
        protocolDebugBuilder.decimal( "srcx", sx );
        protocolDebugBuilder.decimal( "srcy", sy );
        protocolDebugBuilder.decimal( "dstx", dx );
        protocolDebugBuilder.decimal( "dsty", dy );
        protocolDebugBuilder.decimal( "width", w );
        protocolDebugBuilder.decimal( "height", h );
        // plane is a bit mask, so hex shows which bit is selected; for example, 0x00000008 selects
        // bit 3. Whether exactly one bit is set is not checked here.
        protocolDebugBuilder.hexInt( "plane", plane );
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
        // Base-class equality is checked before the fields of this class.
        if (! super.equals( o )) {
            return false;
        }

        RawCopyPlaneRequest that = (RawCopyPlaneRequest)o;

        // plane takes part in equality, so two copies that differ only in plane are distinct
        // requests. sid, did and gid are assumed non-null.
        return dx == that.dx
                && dy == that.dy
                && h == that.h
                && plane == that.plane
                && sx == that.sx
                && sy == that.sy
                && w == that.w
                && did.equals( that.did )
                && gid.equals( that.gid )
                && sid.equals( that.sid );

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with plane folded in last. The int fields are added as
        // they are, so a negative coordinate simply lowers the running value.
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
        result = 31 * result + plane;
        return result;
    }
}
