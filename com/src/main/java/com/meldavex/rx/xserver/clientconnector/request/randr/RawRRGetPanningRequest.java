/*
 * Holds a RandR GetPanning request, which names a single CRTC, and turns it into the server-side
 * RRGetPanningRequest for the requesting client. The superclass keeps the client index, sequence
 * number and the RANDR opcodes. This class extends the superclass's equals, hashCode and trace
 * with the CRTC.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetPanningRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRRGetPanningRequest extends RawExtensionRequest<RandROpCode> {
    /**
     * The only request field. Equality, hashing and tracing dereference it directly, so it must
     * not be null.
     */
    @NotNull
    public final RawCRTC crtc;

    public RawRRGetPanningRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawCRTC crtc) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetPanning, sequenceNumber);
        this.crtc = crtc;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRGetPanningRequest that = (RawRRGetPanningRequest) o;

        return this.crtc.equals(that.crtc);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the superclass hash with the CRTC's hash using the multiplier 31. This stays
        // consistent with equals, which also compares only the CRTC beyond the superclass state.
        result = 31 * result + this.crtc.hashCode();
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.crtc.debugString(protocolDebugBuilder);
    }

    @Override
    @Nullable
    public Request createRealRequest(final Client requestingClient) {
        // Returns a new server-side request on each call; nothing is cached in this object.
        return new RRGetPanningRequest(requestingClient, this);
    }
}
