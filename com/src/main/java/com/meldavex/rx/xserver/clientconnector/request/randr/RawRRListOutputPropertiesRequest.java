package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRListOutputPropertiesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the output argument of a RandR RRListOutputProperties request. It does not override
 * isQuery(), unlike RRQueryOutputProperty.
 */
public class RawRRListOutputPropertiesRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull
    public final RawOUTPUT output;

    /**
     * @param clientIndex    Index of the client to which the raw request object belongs.
     * @param sequenceNumber Sequence number of the request from that client.
     * @param output         See {@link RawOUTPUT}.
     */
    public RawRRListOutputPropertiesRequest(final int clientIndex, final long sequenceNumber,
            @NotNull final RawOUTPUT output) {
        // The fixed minor opcode identifies the request type. Only the output differs between
        // instances of one client and sequence number.
        super(clientIndex, OpCode.RANDR, RandROpCode.RRListOutputProperties, sequenceNumber);

        this.output = output;
    }

    @Override protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // The output is traced with the default label of its own debugString.
        this.output.debugString(protocolDebugBuilder);
    }

    @Override public boolean equals(final Object obj) {
        // Check if the specified object refers to this object.
        if (this == obj)
            return true;
        // Check parent.
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj))
            return false;

        // All checks passed, let's cast to our class and compare member variables.
        final RawRRListOutputPropertiesRequest that = (RawRRListOutputPropertiesRequest) obj;

        // Requests are equal only when the superclass fields and the output both match. A subclass
        // never matches, because getClass() is compared.
        return this.output.equals(that.output);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.output.hashCode();
        // Covers the same field as equals, keeping the two consistent.
        return result;
    }

    @Nullable @Override public Request createRealRequest(final Client client) {
        return new RRListOutputPropertiesRequest(client, this);
    }
}
