/*
 * Holds one decoded XFixesRegionExtents request, naming a source region and a destination region.
 * The constructor fixes the XFIXES major opcode and the XFixesRegionExtents minor opcode in the
 * base class. createRealRequest passes this record to the Client-bound server request, which reads
 * the two public fields. Tracing, equality and hashing treat the two regions as an ordered pair.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesRegionExtentsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XFixesRegionExtents request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXFixesRegionExtentsRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawREGION source;

    @NotNull public final RawREGION destination;

    public RawXFixesRegionExtentsRequest(int clientIndex, long sequenceNumber, @NotNull RawREGION source, @NotNull RawREGION destination) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesRegionExtents, sequenceNumber);

        this.source = source;
        this.destination = destination;
    }

    @NotNull
    @Override
    public XFixesRegionExtentsRequest createRealRequest(Client client) {
        // The conversion needs the Client as well as this record; both are passed in.
        return new XFixesRegionExtentsRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Each region writes its own labelled entry under the given name, source first.
        source.debugString(t, "source");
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

        RawXFixesRegionExtentsRequest that = (RawXFixesRegionExtentsRequest) o;

        // Order matters: a request with source and destination swapped compares unequal even if it
        // holds the same two regions.
        return source.equals(that.source)
                && destination.equals(that.destination);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both fields are folded after the base-class hash, so requests that differ only in what
        // RawExtensionRequest compares also hash differently in the usual case.
        result = 31 * result + source.hashCode();
        result = 31 * result + destination.hashCode();
        return result;
    }
}
