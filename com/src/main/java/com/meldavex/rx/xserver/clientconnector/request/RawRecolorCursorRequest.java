/*
 * Holds one decoded RecolorCursor request: the cursor cid plus the foreground and background
 * colours as separate red, green and blue ints. createRealRequest passes the record with its
 * Client to RecolorCursorRequest. traceRequestData prints cid and the six components in wire
 * order. equals and hashCode fold in every field after the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.RecolorCursorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RecolorCursor request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRecolorCursorRequest extends RawRequest {

    @NotNull public final RawCURSOR cid;

    /**
     * Foreground components come first and background second, matching the constructor's parameter
     * order; a call that swaps the two groups yields a different request under equals.
     */
    @AUTO_CACHE public final int fgRed;

    @AUTO_CACHE public final int fgGreen;

    @AUTO_CACHE public final int fgBlue;

    @AUTO_CACHE public final int bgRed;

    @AUTO_CACHE public final int bgGreen;

    @AUTO_CACHE public final int bgBlue;

    public RawRecolorCursorRequest(int clientIndex, long sequenceNumber, @NotNull RawCURSOR cid, int fgRed, int fgGreen, int fgBlue, int bgRed, int bgGreen, int bgBlue) {
        super(clientIndex, sequenceNumber, OpCode.RECOLOR_CURSOR);

        this.cid = cid;
        this.fgRed = fgRed;
        this.fgGreen = fgGreen;
        this.fgBlue = fgBlue;
        this.bgRed = bgRed;
        this.bgGreen = bgGreen;
        this.bgBlue = bgBlue;
    }

    @NotNull
    @Override
    public RecolorCursorRequest createRealRequest(Client client) {
        return new RecolorCursorRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
        cid.debugString(t, "cid");
        t.decimal("fgRed", fgRed);
        t.decimal("fgGreen", fgGreen);
        t.decimal("fgBlue", fgBlue);
        t.decimal("bgRed", bgRed);
        t.decimal("bgGreen", bgGreen);
        t.decimal("bgBlue", bgBlue);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawRecolorCursorRequest that = (RawRecolorCursorRequest) o;

        // All seven fields must match: cid by RawCURSOR.equals and the colour components by value.
        return cid.equals(that.cid)
                && fgRed == that.fgRed
                && fgGreen == that.fgGreen
                && fgBlue == that.fgBlue
                && bgRed == that.bgRed
                && bgGreen == that.bgGreen
                && bgBlue == that.bgBlue;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + cid.hashCode();
        // The components are folded in order, so the hash depends on which field holds which
        // value; for example, fg (1,0,0) with bg (0,0,1) hashes differently from fg (0,0,1) with
        // bg (1,0,0).
        result = 31 * result + fgRed;
        result = 31 * result + fgGreen;
        result = 31 * result + fgBlue;
        result = 31 * result + bgRed;
        result = 31 * result + bgGreen;
        result = 31 * result + bgBlue;
        return result;
    }
}
