/*
 * Wraps a RandR GetOutputPrimary request, which names only a window, and converts it into the
 * server-side RRGetOutputPrimaryRequest for the requesting client. The opcodes, client index and
 * sequence number go to RawExtensionRequest. This class adds the window to equality, hashing and
 * the debug trace.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetOutputPrimaryRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRRGetOutputPrimaryRequest extends RawExtensionRequest<RandROpCode> {

    /**
     * The only request field. equals, hashCode and tracing dereference it without a null check, so
     * the constructor must never receive null.
     */
    @NotNull
    public final RawWINDOW window;

    public RawRRGetOutputPrimaryRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawWINDOW window) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetOutputPrimary, sequenceNumber);
        this.window = window;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRGetOutputPrimaryRequest that = (RawRRGetOutputPrimaryRequest) o;

        return this.window.equals(that.window);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.window.hashCode();
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.window.debugString(protocolDebugBuilder);
    }

    @Override
    @Nullable
    public Request createRealRequest(final Client requestingClient) {
        // Builds the server-side request from this object and the Client supplied by the caller;
        // the client index stored in this object is a separate value from that Client reference.
        return new RRGetOutputPrimaryRequest(requestingClient, this);
    }
}
