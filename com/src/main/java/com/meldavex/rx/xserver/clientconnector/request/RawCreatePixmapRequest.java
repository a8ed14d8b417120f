/*
 * Holds one decoded pixmap creation request: the depth, the new pixmap id, the drawable it is made
 * for, and a width and height. Depth is marked DETAIL and returned from getDetail, so code that
 * asks any request for its detail receives the depth. The constructor tags the object with the
 * CREATE_PIXMAP opcode, and createRealRequest passes it with the Client to CreatePixmapRequest.
 * traceRequestData prints all five fields, and equals and hashCode use them all on top of the
 * superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.CreatePixmapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCreatePixmapRequest extends RawRequest {

    /**
     * Kept as a short and widened to int in getDetail, hashCode and the decimal trace; e.g. depth
     * 24 is returned as 24.
     */
    @DETAIL public final short depth;

    @NotNull public final RawPIXMAP pixmapID;

    @NotNull public final RawDRAWABLE drawableID;

    /**
     * width and height are CARD16 held in an int, so values up to 65535 stay non-negative.
     */
    @CARD16 @AUTO_CACHE public final int width;

    @CARD16 @AUTO_CACHE public final int height;

    public RawCreatePixmapRequest(int clientIndex, long sequenceNumber, short depth, @NotNull RawPIXMAP pixmapID,
            @NotNull RawDRAWABLE drawableID, int width, int height) {
        super(clientIndex, sequenceNumber, OpCode.CREATE_PIXMAP);
        this.depth = depth;
        this.pixmapID = pixmapID;
        this.drawableID = drawableID;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getDetail() {
        return depth;
    }

    @NotNull
    @Override
    public CreatePixmapRequest createRealRequest(Client client) {
        return new CreatePixmapRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("depth", depth);
        pixmapID.debugString(protocolDebugBuilder);
        drawableID.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("width", width);
        protocolDebugBuilder.decimal("height", height);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawCreatePixmapRequest that = (RawCreatePixmapRequest) o;
        // The three numbers are compared before the two id objects; && short-circuits, so a
        // differing number returns false without calling their equals.
        return depth == that.depth &&
                height == that.height &&
                width == that.width &&
                drawableID.equals(that.drawableID) &&
                pixmapID.equals(that.pixmapID);
    }

    @Override
    public int hashCode() {
        // Folds depth, both ids, width and height into the superclass hash in declaration order,
        // matching what equals compares.
        int result = super.hashCode();
        result = 31 * result + depth;
        result = 31 * result + pixmapID.hashCode();
        result = 31 * result + drawableID.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public int getCreatingResourceID() {
        // Reports the new pixmap id's xid as the resource this request creates.
        return pixmapID.xid;
    }
}
