/*
 * Holds one decoded cursor-creation request from a client: the new cursor id, the source and mask
 * pixmaps, foreground and background colour components, and an x, y position. The constructor tags
 * the object with the client index, the sequence number and the CREATE_CURSOR opcode through the
 * superclass. createRealRequest then hands the whole object, with the Client, to
 * CreateCursorRequest. traceRequestData writes every field to a debug builder, and equals and
 * hashCode cover all fields on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.CreateCursorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCreateCursorRequest extends RawRequest {

    /**
     * Id the client chose for the new cursor; getCreatingResourceID reports its xid.
     */
    @NotNull public final RawCURSOR cid;

    /**
     * Traced under the label source; maskPixmap below is traced under mask, so the two are told
     * apart in debug output.
     */
    @NotNull public final RawPIXMAP sourcePixmap;

    @NotNull public final RawPIXMAP maskPixmap;

    /** Red component of foreground color. */
    @CARD16 @AUTO_CACHE public final int fgRed;

    /** Green component of foreground color. */
    @CARD16 @AUTO_CACHE public final int fgGreen;

    /** Blue component of foreground color. */
    @CARD16 @AUTO_CACHE public final int fgBlue;

    /** Red component of background color. */
    @CARD16 @AUTO_CACHE public final int bgRed;

    /** Green component of background color. */
    @CARD16 @AUTO_CACHE public final int bgGreen;

    /** Blue component of background color. */
    @CARD16 @AUTO_CACHE public final int bgBlue;

    /**
     * x and y are CARD16 values kept in an int so the full unsigned range up to 65535 stays
     * non-negative; unlike the colours they are traced in decimal.
     */
    @CARD16 @AUTO_CACHE public final int x;

    @CARD16 @AUTO_CACHE public final int y;

    public RawCreateCursorRequest(int clientIndex, long sequenceNumber, @NotNull RawCURSOR cid,
            @NotNull RawPIXMAP sourcePixmap, @NotNull RawPIXMAP maskPixmap, int fgRed, int fgGreen, int fgBlue, int bgRed,
            int bgGreen, int bgBlue, int x, int y) {
        super(clientIndex, sequenceNumber, OpCode.CREATE_CURSOR);
        this.cid = cid;
        this.sourcePixmap = sourcePixmap;
        this.maskPixmap = maskPixmap;
        this.fgRed = fgRed;
        this.fgGreen = fgGreen;
        this.fgBlue = fgBlue;
        this.bgRed = bgRed;
        this.bgGreen = bgGreen;
        this.bgBlue = bgBlue;
        this.x = x;
        this.y = y;
    }

    @NotNull
    @Override
    public CreateCursorRequest createRealRequest(Client client) {
        return new CreateCursorRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        cid.debugString(protocolDebugBuilder);
        sourcePixmap.debugString(protocolDebugBuilder, "source");
        maskPixmap.debugString(protocolDebugBuilder, "mask");
        // Colour components are traced as hex shorts with fore- and back- labels, foreground
        // first, each in red, green, blue order.
        protocolDebugBuilder.hexShort("fore-red", fgRed);
        protocolDebugBuilder.hexShort("fore-green", fgGreen);
        protocolDebugBuilder.hexShort("fore-blue", fgBlue);
        protocolDebugBuilder.hexShort("back-red", bgRed);
        protocolDebugBuilder.hexShort("back-green", bgGreen);
        protocolDebugBuilder.hexShort("back-blue", bgBlue);
        protocolDebugBuilder.decimal("x", x);
        protocolDebugBuilder.decimal("y", y);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass state must match before any field declared here is compared.
        if (!super.equals(o)) return false;
        RawCreateCursorRequest that = (RawCreateCursorRequest) o;
        // The int fields are compared before the three id objects; because && short-circuits, a
        // differing number returns false without calling their equals.
        return bgBlue == that.bgBlue &&
                bgGreen == that.bgGreen &&
                bgRed == that.bgRed &&
                fgBlue == that.fgBlue &&
                fgGreen == that.fgGreen &&
                fgRed == that.fgRed &&
                x == that.x &&
                y == that.y &&
                cid.equals(that.cid) &&
                maskPixmap.equals(that.maskPixmap) &&
                sourcePixmap.equals(that.sourcePixmap);
    }

    @Override
    public int hashCode() {
        // Folds every field that equals compares into the superclass hash with the multiply-by-31
        // step, so equal requests hash equally; e.g. with result r, adding fgRed 65535 gives 31 *
        // r + 65535 before the next field.
        int result = super.hashCode();
        result = 31 * result + cid.hashCode();
        result = 31 * result + sourcePixmap.hashCode();
        result = 31 * result + maskPixmap.hashCode();
        result = 31 * result + fgRed;
        result = 31 * result + fgGreen;
        result = 31 * result + fgBlue;
        result = 31 * result + bgRed;
        result = 31 * result + bgGreen;
        result = 31 * result + bgBlue;
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }

    @Override
    public int getCreatingResourceID() {
        // Reports the cursor id's xid as the resource this request creates.
        return cid.xid;
    }
}
