/*
 * Holds the decoded fields of a ClearArea request and turns them into a server-side
 * ClearAreaRequest through createRealRequest, which hands this object over together with the
 * client. getDetail exposes the exposures value, traceRequestData writes every field to a
 * ProtocolDebugBuilder, and equals and hashCode cover the superclass state plus all six fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ClearAreaRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two field sets are declared for SUPERCACHE: the full request layout, and a reduced one holding
 * only opcode, length and wid.
 */
@SUPERCACHE({
        @FIELDSET({"opcode", "length", "exposures", "wid", "x", "y", "w", "h"}),
        @FIELDSET({"opcode", "length", "wid"})
})
public class RawClearAreaRequest extends RawRequest {
    // Kept as the raw int rather than a boolean, with the ENUM annotation tying it to XBoolean;
    // tracing treats any nonzero value as true.
    @DETAIL
    @ENUM(XBoolean.class)
    public final int exposures;

    @NotNull
    public final RawWINDOW wid;

    // x and y are INT16, so signed, while w and h below are CARD16, so unsigned; the constructor
    // stores all four exactly as passed.
    @INT16
    @AUTO_CACHE
    public final int x;

    @INT16
    @AUTO_CACHE
    public final int y;

    @CARD16
    @AUTO_CACHE
    public final int w;

    @CARD16
    @AUTO_CACHE
    public final int h;

    public RawClearAreaRequest(
            int threadID,
            long sequenceNumber,
            int exposures,
            @NotNull RawWINDOW wid,
            int x,
            int y,
            int w,
            int h
    ) {
        // The opcode is fixed to CLEAR_AREA here, so callers supply only thread, sequence number
        // and payload.
        super(threadID, sequenceNumber, OpCode.CLEAR_AREA);

        this.exposures = exposures;
        this.wid = wid;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    // The detail slot carries the exposures value unchanged, so a raw 1 is returned as 1.
    @Override
    public int getDetail() {
        return exposures;
    }

    @Override
    public ClearAreaRequest createRealRequest(Client client) {
        return new ClearAreaRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // A raw exposures of 2 is traced as true, since only zero maps to false.
        protocolDebugBuilder.tboolean("exposures", this.exposures != 0);
        this.wid.debugString(protocolDebugBuilder, "window");
        protocolDebugBuilder.decimal("x", this.x);
        protocolDebugBuilder.decimal("y", this.y);
        protocolDebugBuilder.decimal("width", this.w);
        protocolDebugBuilder.decimal("height", this.h);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass state must match first, so two requests with identical fields but different
        // superclass values are unequal.
        if (!super.equals(o)) return false;

        RawClearAreaRequest that = (RawClearAreaRequest) o;

        if (exposures != that.exposures) return false;
        if (h != that.h) return false;
        if (w != that.w) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        return wid.equals(that.wid);
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in the same fields that equals compares, each
        // with a multiply-by-31 step, so equal requests hash alike.
        int result = super.hashCode();
        result = 31 * result + exposures;
        result = 31 * result + wid.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + w;
        result = 31 * result + h;
        return result;
    }
}
