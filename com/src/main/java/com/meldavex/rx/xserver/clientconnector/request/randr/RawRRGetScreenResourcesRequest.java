package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetScreenResourcesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the window argument of a RandR RRGetScreenResources request from one client. Unlike the
 * Current variant, this request reports itself as a query.
 */
public class RawRRGetScreenResourcesRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull
    public final RawWINDOW window;

    /**
     * @param clientIndex Index of the client to which the raw request object belongs.
     * @param sequenceNumber Sequence number of the request from that client.
     * @param window See {@link RawWINDOW}.
     */
    public RawRRGetScreenResourcesRequest(final int clientIndex, final long sequenceNumber,
            @NotNull final RawWINDOW window) {
        // The minor opcode is fixed here, so two instances can differ only in client, sequence
        // number and window.
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetScreenResources, sequenceNumber);

        this.window = window;
    }

    @Override protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.window.debugString(protocolDebugBuilder);
    }

    /**
     * Always true. The Current variant, with the same window argument, keeps the inherited answer.
     */
    @Override public boolean isQuery() {
        return true;
    }

    @Override public boolean equals(final Object obj) {
        // Check if the specified object refers to this object.
        if (this == obj)
            return true;
        // Check parent.
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj))
            return false;

        // All checks passed, let's cast to our class and compare member variables.
        final RawRRGetScreenResourcesRequest that = (RawRRGetScreenResourcesRequest) obj;

        // getClass() was checked above, so a RawRRGetScreenResourcesCurrentRequest with the same
        // window never compares equal.
        return this.window.equals(that.window);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        // Uses exactly the field equals compares, keeping hashCode consistent with equals.
        result = 31 * result + this.window.hashCode();
        return result;
    }

    @Nullable @Override public Request createRealRequest(final Client client) {
        // A new request object is created on each call. It reads its window from this raw object.
        return new RRGetScreenResourcesRequest(client, this);
    }
}
