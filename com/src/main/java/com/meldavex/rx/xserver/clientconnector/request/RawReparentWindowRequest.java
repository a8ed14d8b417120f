/*
 * Holds one decoded ReparentWindow request: two windows, wid and pwid, and an x, y position.
 * createRealRequest passes the record with its Client to ReparentWindowRequest. traceRequestData
 * prints the four fields in wire order, and equals and hashCode combine them with the base-class
 * state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ReparentWindowRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ReparentWindow request as read from the wire; the fields keep the order of its envelope.
 */
public class RawReparentWindowRequest extends RawRequest {

    /**
     * wid and pwid share a type, so only their order in the constructor keeps them apart. equals
     * compares them by position, so swapping the two gives a different request.
     */
    @NotNull public final RawWINDOW wid;

    @NotNull public final RawWINDOW pwid;

    @AUTO_CACHE public final int x;

    @AUTO_CACHE public final int y;

    public RawReparentWindowRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid, @NotNull RawWINDOW pwid, int x, int y) {
        super(clientIndex, sequenceNumber, OpCode.REPARENT_WINDOW);

        this.wid = wid;
        this.pwid = pwid;
        this.x = x;
        this.y = y;
    }

    @NotNull
    @Override
    public ReparentWindowRequest createRealRequest(Client client) {
        return new ReparentWindowRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
        wid.debugString(t, "wid");
        pwid.debugString(t, "pwid");
        t.decimal("x", x);
        t.decimal("y", y);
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

        RawReparentWindowRequest that = (RawReparentWindowRequest) o;

        return wid.equals(that.wid)
                && pwid.equals(that.pwid)
                && x == that.x
                && y == that.y;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        result = 31 * result + pwid.hashCode();
        // x and y are plain ints folded in order; for example, from a running value r, x = 10 and
        // y = 20 give 31 × (31 × r + 10) + 20.
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }
}
