/*
 * Holds a decoded RandR GetCrtcGamma request, whose only argument is the CRTC whose gamma is asked
 * for. It reports itself as a query, traces just the CRTC, compares by the base request fields
 * plus the CRTC, and createRealRequest wraps it in an RRGetCrtcGammaRequest bound to a Client.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetCrtcGammaRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawRRGetCrtcGammaRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull public final RawCRTC crtc;

    public RawRRGetCrtcGammaRequest(int clientIndex, long sequenceNumber, @NotNull RawCRTC crtc) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetCrtcGamma, sequenceNumber);
        this.crtc = crtc;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The CRTC writes its own trace line, so no label is passed.
        this.crtc.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean isQuery() {
        // This returns a constant true for every instance, since the request only reads gamma
        // state.
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRGetCrtcGammaRequest that = (RawRRGetCrtcGammaRequest)o;

        // super.equals has already checked the base fields, so only the CRTC is left to compare.
        return crtc.equals(that.crtc);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + crtc.hashCode();
        return result;
    }

    @Override
    public Request createRealRequest(Client client) {
        // Each call builds a new RRGetCrtcGammaRequest from the client and this raw request.
        return new RRGetCrtcGammaRequest(client, this);
    }
}
