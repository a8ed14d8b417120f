/*
 * Holds one decoded QueryTree request, whose single argument is the window wid, and reports itself
 * as a query. The constructor fills the base class with the client index, the sequence number and
 * QUERY_TREE. createRealRequest wraps the record and its Client in a QueryTreeRequest, and equals
 * and hashCode extend the base-class versions with wid.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.QueryTreeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The QueryTree request as read from the wire; the fields keep the order of its envelope.
 */
public class RawQueryTreeRequest extends RawRequest {

    @NotNull public final RawWINDOW wid;

    public RawQueryTreeRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid) {
        super(clientIndex, sequenceNumber, OpCode.QUERY_TREE);

        this.wid = wid;
    }

    @NotNull
    @Override
    public QueryTreeRequest createRealRequest(Client client) {
        return new QueryTreeRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
        wid.debugString(t, "wid");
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
        // getClass is used instead of instanceof, so a subclass instance never equals a plain
        // RawQueryTreeRequest, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawQueryTreeRequest that = (RawQueryTreeRequest) o;

        return wid.equals(that.wid);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        return result;
    }
}
