package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Pseudo-request telling that the client connectors have been started.
 *
 * On a successful start,
 * {@link com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorsStartedRequest#error}
 * is @null. Otherwise, it contains the error telling why the client connectors failed to start.
 */
public class RawClientConnectorsStartedRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    /** Details on the error **/
    @SERIALIZE(compress = true)
    public final RXError error;

    /**
     * Builds a new RawClientConnectorsStartedRequest object telling that client connectors have been started
     * on success or failure.
     *
     * @param error The error if one. @null otherwise.
     */
    public RawClientConnectorsStartedRequest(RXError error)
    {
        // Client index and sequence number are always 0. A null error means the start succeeded.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOStartedClientConnectors, 0L);
        this.error = error;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Only a failed start has a message to trace; a successful start traces no fields.
        if (error != null)
        {
            protocolDebugBuilder.string("rx error", error.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawClientConnectorsStartedRequest that = (RawClientConnectorsStartedRequest) o;

        // Null-safe: two successful starts, both with null errors, are equal, and a null error
        // never equals a non-null one.
        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, with 0 standing for a null error.
        return 31 * super.hashCode() + (error != null ? error.hashCode() : 0);
    }
}
