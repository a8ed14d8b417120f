package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetScreenResourcesCurrentRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the window argument of a RandR RRGetScreenResourcesCurrent request from one client. Unlike
 * RawRRGetScreenResourcesRequest, this class leaves isQuery() to the superclass.
 */
public class RawRRGetScreenResourcesCurrentRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull
    public final RawWINDOW window;

    /**
     * @param clientIndex Index of the client to which the raw request object belongs.
     * @param sequenceNumber Sequence number of the request from that client.
     * @param window See {@link RawWINDOW}.
     */
    public RawRRGetScreenResourcesCurrentRequest(final int clientIndex, final long sequenceNumber,
            @NotNull final RawWINDOW window) {
        // The major opcode is always RANDR and the minor opcode is fixed per class, so callers
        // never pass them.
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetScreenResourcesCurrent, sequenceNumber);

        this.window = window;
    }

    @Override public boolean equals(final Object obj) {
        // Check if the specified object refers to this object.
        if (this == obj)
            return true;
        // Check parent.
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj))
            return false;

        // All checks passed, let's cast to our class and compare member variables.
        final RawRRGetScreenResourcesCurrentRequest that = (RawRRGetScreenResourcesCurrentRequest) obj;

        // The window is @NotNull, so it needs no null check. The superclass fields were already
        // matched above.
        return this.window.equals(that.window);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        // Mixes in the same field equals compares, so equal requests always hash alike. With a
        // super hash of 7 and a window hash of 3, the result is 31 * 7 + 3 = 220.
        result = 31 * result + this.window.hashCode();
        return result;
    }

    @Override protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.window.debugString(protocolDebugBuilder);
    }

    @Nullable @Override public Request createRealRequest(final Client client) {
        // Builds a new request on every call and hands it this object to read the window from.
        // This override never returns null.
        return new RRGetScreenResourcesCurrentRequest(client, this);
    }
}
