/*
 * Holds a decoded ListProperties request for one window. createRealRequest wraps it and a Client
 * in a ListPropertiesRequest, and isQuery reports true. Tracing, equality and hashing use the
 * RawWINDOW field on top of RawRequest's own.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ListPropertiesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawListPropertiesRequest extends RawRequest {
    @NotNull public final RawWINDOW wid;

    public RawListPropertiesRequest(final int clientId, final long seqNum, @NotNull final RawWINDOW wid) {
        super(clientId, seqNum, OpCode.LIST_PROPERTIES);

        this.wid = wid;
    }

    @Override
    public ListPropertiesRequest createRealRequest(final Client client) {
        return new ListPropertiesRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // Delegates to the window under the label "window", so RawWINDOW decides the output
        // format.
        wid.debugString(protocolDebugBuilder, "window");
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // Because equality uses getClass, a subclass of this request never equals it, and this
        // check must come before the cast below.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        @SuppressWarnings("ConstantConditions") final RawListPropertiesRequest that = (RawListPropertiesRequest) o;

        if (!wid.equals(that.wid)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        return result;
    }
}
