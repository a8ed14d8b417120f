/*
 * Holds one decoded XFixesUnionRegion request: two source regions and the destination region for
 * the result. The constructor fixes the XFIXES major opcode and the XFixesUnionRegion minor opcode
 * in the base class. createRealRequest passes this record to the Client-bound server request,
 * which reads the three public fields. Tracing, equality and hashing treat the fields as an
 * ordered triple.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesUnionRegionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XFixesUnionRegion request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXFixesUnionRegionRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawREGION source1;

    @NotNull public final RawREGION source2;

    /**
     * A separate field from the sources, although nothing here stops it from holding a value equal
     * to source1 or source2.
     */
    @NotNull public final RawREGION destination;

    public RawXFixesUnionRegionRequest(int clientIndex, long sequenceNumber, @NotNull RawREGION source1, @NotNull RawREGION source2, @NotNull RawREGION destination) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesUnionRegion, sequenceNumber);

        this.source1 = source1;
        this.source2 = source2;
        this.destination = destination;
    }

    @NotNull
    @Override
    public XFixesUnionRegionRequest createRealRequest(Client client) {
        return new XFixesUnionRegionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Sources are traced before the destination, matching the order of the fields.
        source1.debugString(t, "source1");
        source2.debugString(t, "source2");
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

        RawXFixesUnionRegionRequest that = (RawXFixesUnionRegionRequest) o;

        // Although a union does not depend on the order of its operands, equality here does:
        // swapping source1 and source2 yields an unequal request.
        return source1.equals(that.source1)
                && source2.equals(that.source2)
                && destination.equals(that.destination);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each source sits at a different power of 31, so the swapped request also hashes
        // differently in the usual case.
        result = 31 * result + source1.hashCode();
        result = 31 * result + source2.hashCode();
        result = 31 * result + destination.hashCode();
        return result;
    }
}
