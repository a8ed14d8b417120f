package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRQueryOutputPropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the output and property atom of a RandR RRQueryOutputProperty request, and reports itself
 * as a query.
 */
public class RawRRQueryOutputPropertyRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull
    public final RawOUTPUT output;
    @NotNull
    public final RawATOM propertyAtom;

    /**
     * @param clientIndex    Index of the client to which the raw request object belongs.
     * @param sequenceNumber Sequence number of the request from that client.
     * @param output         See {@link RawOUTPUT}.
     * @param propertyAtom   See {@link RawATOM}.
     */
    public RawRRQueryOutputPropertyRequest(final int clientIndex, final long sequenceNumber,
            @NotNull final RawOUTPUT output, @NotNull final RawATOM propertyAtom) {
        // The minor opcode is fixed. Output and atom are the only fields beyond those of the
        // superclass.
        super(clientIndex, OpCode.RANDR, RandROpCode.RRQueryOutputProperty, sequenceNumber);

        this.output = output;
        this.propertyAtom = propertyAtom;
    }

    @Override protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.output.debugString(protocolDebugBuilder);
        // The atom gets an explicit "property" label, while the output uses the default label of
        // its debugString.
        this.propertyAtom.debugString(protocolDebugBuilder, "property");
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
        final RawRRQueryOutputPropertyRequest that = (RawRRQueryOutputPropertyRequest) obj;

        // Both fields must match. The output is compared first, and && skips the atom once it
        // differs.
        return this.output.equals(that.output) && this.propertyAtom.equals(that.propertyAtom);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.output.hashCode();
        // The order output, then atom, matters only for the value, not correctness. With a super
        // hash of 0, output hash 2 and atom hash 5, the result is (0 * 31 + 2) * 31 + 5 = 67.
        result = 31 * result + this.propertyAtom.hashCode();
        return result;
    }

    @Nullable @Override public Request createRealRequest(final Client client) {
        return new RRQueryOutputPropertyRequest(client, this);
    }
}
