/*
 * Holds one decoded QueryExtension request, made of the extension name and the byte count sent
 * with it, and flags itself as a query through isQuery. createRealRequest hands the record and its
 * Client to QueryExtensionRequest. traceRequestData prints both fields, and equals and hashCode
 * combine them with the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.QueryExtensionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The QueryExtension request as read from the wire; the fields keep the order of its envelope.
 */
public class RawQueryExtensionRequest extends RawRequest {

    /**
     * Stored separately from name, so equals and hashCode treat a differing count as a different
     * request even when the names match.
     */
    @CARD16 public final int nbytes;

    @NotNull public final String name;

    public RawQueryExtensionRequest(int clientIndex, long sequenceNumber, int nbytes, @NotNull String name) {
        super(clientIndex, sequenceNumber, OpCode.QUERY_EXTENSION);

        this.nbytes = nbytes;
        this.name = name;
    }

    @NotNull
    @Override
    public QueryExtensionRequest createRealRequest(Client client) {
        return new QueryExtensionRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("nbytes", nbytes);
        t.string("name", name);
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

        RawQueryExtensionRequest that = (RawQueryExtensionRequest) o;

        // String.equals compares the names by content and case, so "ABC" and "abc" make different
        // requests.
        return nbytes == that.nbytes
                && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nbytes;
        result = 31 * result + name.hashCode();
        return result;
    }
}
