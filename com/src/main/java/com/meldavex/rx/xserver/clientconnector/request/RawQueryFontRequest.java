/*
 * Holds one decoded QueryFont request, whose only argument is a fontable, and reports itself as a
 * query. createRealRequest passes the record and its Client to QueryFontRequest, and
 * traceRequestData lets the fontable print itself. equals and hashCode add the fontable's own
 * equals and hashCode to the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTABLE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.QueryFontRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The QueryFont request as read from the wire; the fields keep the order of its envelope.
 */
public class RawQueryFontRequest extends RawRequest {

    @NotNull public final RawFONTABLE fontable;

    public RawQueryFontRequest(int clientIndex, long sequenceNumber, @NotNull RawFONTABLE fontable) {
        super(clientIndex, sequenceNumber, OpCode.QUERY_FONT);

        this.fontable = fontable;
    }

    @NotNull
    @Override
    public QueryFontRequest createRealRequest(Client client) {
        return new QueryFontRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
        // debugString is called here without a label, unlike the window and cursor fields of the
        // other requests, so RawFONTABLE decides how it is labelled in the trace.
        fontable.debugString(t);
    }

    @Override
    public boolean isQuery() {
        return true;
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

        RawQueryFontRequest that = (RawQueryFontRequest) o;

        return fontable.equals(that.fontable);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + fontable.hashCode();
        return result;
    }
}
