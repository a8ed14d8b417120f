/*
 * Carries an RXError as a pseudo request under the pseudo-request opcode, so it can travel the
 * same serialization path as decoded client requests and later be turned into an XDMCPErrorRequest
 * for a given Client. The constructor passes fixed values for client index and sequence number, so
 * instances differ only by their error, which also drives tracing, equality and hashing.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.XDMCPErrorRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXDMCPErrorRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
    /**
     * The error is this request's only serialized payload, and it is marked for compression.
     */
    @SERIALIZE(compress = true)
    public final RXError error;

    public RawXDMCPErrorRequest(RXError error) {
        // Client index 0 and sequence number 0L are fixed here, and the minor opcode
        // PSEUDOXDMCPError picks this request within the pseudo-request extension.
        super (0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOXDMCPError, 0L);
        this.error = error;
    }

    @Override
    public @NotNull XDMCPErrorRequest createRealRequest(Client client) {
        return new XDMCPErrorRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Only the error's message text is traced, under the label "rx error".
        protocolDebugBuilder.string("rx error", this.error.getMessage());
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawXDMCPErrorRequest that = (RawXDMCPErrorRequest) o;

        // A null error equals only another null error, which matches hashCode mapping null to 0.
        return error != null ? error.equals(that.error) : that.error == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }
}
