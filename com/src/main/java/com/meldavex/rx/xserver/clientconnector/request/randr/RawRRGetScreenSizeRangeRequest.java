package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetScreenSizeRangeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the window argument of a RandR RRGetScreenSizeRange request from one client, and reports
 * itself as a query.
 */
public class RawRRGetScreenSizeRangeRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull
    public final RawWINDOW window;

    /**
     * @param clientIndex Index of the client to which the raw request object belongs.
     * @param sequenceNumber Sequence number of the request from that client.
     * @param window See {@link RawWINDOW}.
     */
    public RawRRGetScreenSizeRangeRequest(final int clientIndex, final long sequenceNumber,
            @NotNull final RawWINDOW window) {
        // The fixed minor opcode ties each instance to RRGetScreenSizeRange. Only the window
        // varies beyond the base fields.
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetScreenSizeRange, sequenceNumber);

        this.window = window;
    }

    @Override protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // Only the window is traced here, with the label its own debugString chooses.
        this.window.debugString(protocolDebugBuilder);
    }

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
        final RawRRGetScreenSizeRangeRequest that = (RawRRGetScreenSizeRangeRequest) obj;

        // The window is @NotNull, and the superclass fields already matched above.
        return this.window.equals(that.window);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        // Must mix in the same field equals compares, so equal requests hash alike.
        result = 31 * result + this.window.hashCode();
        return result;
    }

    @Nullable @Override public Request createRealRequest(final Client client) {
        // Never returns null, despite the @Nullable contract inherited from the superclass.
        return new RRGetScreenSizeRangeRequest(client, this);
    }
}
