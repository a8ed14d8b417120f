/*
 * Holds one decoded request to build a cursor from font glyphs: the new cursor id, the source and
 * mask fonts, a glyph index in each, and foreground and background colour components. The
 * superclass constructor receives the client index, the sequence number and the
 * CREATE_GLYPH_CURSOR opcode. createRealRequest hands the object with its Client to
 * CreateGlyphCursorRequest. traceRequestData prints both font ids with labels and every number as
 * a hex short, and equals and hashCode use every field on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.CreateGlyphCursorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCreateGlyphCursorRequest extends RawRequest {

    /**
     * Id the client chose for the new cursor; getCreatingResourceID reports its xid.
     */
    @NotNull public final RawCURSOR cid;

    @NotNull public final RawFONT sourceID;

    @NotNull public final RawFONT maskID;

    /**
     * Glyph index in the source font, as mchar is in the mask font; both are CARD16 held in an
     * int, so values up to 65535 stay non-negative.
     */
    @CARD16 @AUTO_CACHE public final int schar;

    @CARD16 @AUTO_CACHE public final int mchar;

    /**
     * Colour components follow the same CARD16-in-int rule and are traced in
     * foreground-then-background, red-green-blue order.
     */
    @CARD16 @AUTO_CACHE public final int fgRed;

    @CARD16 @AUTO_CACHE public final int fgGreen;

    @CARD16 @AUTO_CACHE public final int fgBlue;

    @CARD16 @AUTO_CACHE public final int bgRed;

    @CARD16 @AUTO_CACHE public final int bgGreen;

    @CARD16 @AUTO_CACHE public final int bgBlue;

    public RawCreateGlyphCursorRequest(int clientIndex, long sequenceNumber, @NotNull RawCURSOR cid, @NotNull RawFONT sourceID,
            @NotNull RawFONT maskID, int schar, int mchar, int fgRed, int fgGreen, int fgBlue, int bgRed, int bgGreen, int bgBlue) {
        super(clientIndex, sequenceNumber, OpCode.CREATE_GLYPH_CURSOR);
        this.cid = cid;
        this.sourceID = sourceID;
        this.maskID = maskID;
        this.schar = schar;
        this.mchar = mchar;
        this.fgRed = fgRed;
        this.fgGreen = fgGreen;
        this.fgBlue = fgBlue;
        this.bgRed = bgRed;
        this.bgGreen = bgGreen;
        this.bgBlue = bgBlue;
    }

    @NotNull
    @Override
    public CreateGlyphCursorRequest createRealRequest(Client client) {
        return new CreateGlyphCursorRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        cid.debugString(protocolDebugBuilder);
        // Explicit labels keep the source and mask font ids apart in the trace, since both are
        // RawFONT values.
        sourceID.debugString(protocolDebugBuilder, "source-font");
        maskID.debugString(protocolDebugBuilder, "mask-font");
        protocolDebugBuilder.hexShort("source-char", schar);
        protocolDebugBuilder.hexShort("mask-char", mchar);
        protocolDebugBuilder.hexShort("fore-red", fgRed);
        protocolDebugBuilder.hexShort("fore-green", fgGreen);
        protocolDebugBuilder.hexShort("fore-blue", fgBlue);
        protocolDebugBuilder.hexShort("back-red", bgRed);
        protocolDebugBuilder.hexShort("back-green", bgGreen);
        protocolDebugBuilder.hexShort("back-blue", bgBlue);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass state must match before any field declared here is compared.
        if (!super.equals(o)) return false;
        RawCreateGlyphCursorRequest that = (RawCreateGlyphCursorRequest) o;
        // The eight int fields are compared before the three id objects; && short-circuits, so a
        // differing number returns false without calling their equals.
        return bgBlue == that.bgBlue &&
                bgGreen == that.bgGreen &&
                bgRed == that.bgRed &&
                fgBlue == that.fgBlue &&
                fgGreen == that.fgGreen &&
                fgRed == that.fgRed &&
                mchar == that.mchar &&
                schar == that.schar &&
                cid.equals(that.cid) &&
                maskID.equals(that.maskID) &&
                sourceID.equals(that.sourceID);
    }

    @Override
    public int hashCode() {
        // Every field equals compares is folded in with the multiply-by-31 step, so equal requests
        // hash equally; e.g. with result r, schar 65 gives 31 * r + 65 before mchar is added.
        int result = super.hashCode();
        result = 31 * result + cid.hashCode();
        result = 31 * result + sourceID.hashCode();
        result = 31 * result + maskID.hashCode();
        result = 31 * result + schar;
        result = 31 * result + mchar;
        result = 31 * result + fgRed;
        result = 31 * result + fgGreen;
        result = 31 * result + fgBlue;
        result = 31 * result + bgRed;
        result = 31 * result + bgGreen;
        result = 31 * result + bgBlue;
        return result;
    }

    @Override
    public int getCreatingResourceID() {
        // Reports the cursor id's xid as the resource this request creates.
        return cid.xid;
    }
}
