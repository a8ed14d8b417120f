/*
 * Holds one decoded XFixesInvertRegion request: a source region, a bounding rectangle and a
 * destination region. The constructor fixes the XFIXES major opcode and the XFixesInvertRegion
 * minor opcode in the base class, so only the client index, sequence number and the three values
 * are passed in. createRealRequest hands this record to the Client-bound server request, which
 * reads its public fields. Tracing, equality and hashing walk the three fields in the same order
 * they are declared.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesInvertRegionRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XFixesInvertRegion request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXFixesInvertRegionRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawREGION source;

    @NotNull public final RawRECTANGLE bounds;

    @NotNull public final RawREGION destination;

    public RawXFixesInvertRegionRequest(int clientIndex, long sequenceNumber, @NotNull RawREGION source, @NotNull RawRECTANGLE bounds, @NotNull RawREGION destination) {
        // The opcode pair is constant for this type, so every instance reports the same request
        // kind regardless of its payload.
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesInvertRegion, sequenceNumber);

        this.source = source;
        this.bounds = bounds;
        this.destination = destination;
    }

    @NotNull
    @Override
    public XFixesInvertRegionRequest createRealRequest(Client client) {
        return new XFixesInvertRegionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Each value type writes its own labelled entry, in declaration order, so the trace reads
        // source, bounds, destination.
        source.debugString(t, "source");
        bounds.debugString(t, "bounds");
        destination.debugString(t, "destination");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        // The cast cannot fail here because the class check above already matched exactly.
        RawXFixesInvertRegionRequest that = (RawXFixesInvertRegionRequest) o;

        // Each field delegates to its own type's equals, so two requests with distinct but equal
        // region and rectangle objects compare equal.
        return source.equals(that.source)
                && bounds.equals(that.bounds)
                && destination.equals(that.destination);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Source and destination contribute at different multipliers, so swapping the two regions
        // normally changes the hash.
        result = 31 * result + source.hashCode();
        result = 31 * result + bounds.hashCode();
        result = 31 * result + destination.hashCode();
        return result;
    }
}
