/*
 * Represents a QueryKeymap request, which carries no arguments of its own. All of its state lives
 * in RawRequest, set from the client index, the sequence number and QUERY_KEYMAP. It reports
 * itself as a query and hands itself, with its Client, to QueryKeymapRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.QueryKeymapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The QueryKeymap request as read from the wire; the fields keep the order of its envelope.
 */
public class RawQueryKeymapRequest extends RawRequest {

    public RawQueryKeymapRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, sequenceNumber, OpCode.QUERY_KEYMAP);
    }

    @NotNull
    @Override
    public QueryKeymapRequest createRealRequest(Client client) {
        return new QueryKeymapRequest(client, this);
    }

    /**
     * Left empty because there is no request data beyond the base-class fields to trace.
     */
    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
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

        // With no fields of its own, two instances of this exact class are equal whenever
        // super.equals says so, and hashCode is just the base-class hash.
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        return result;
    }
}
