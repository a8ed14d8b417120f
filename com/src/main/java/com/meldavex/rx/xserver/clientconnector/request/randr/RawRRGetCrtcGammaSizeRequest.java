/*
 * Holds a decoded RandR GetCrtcGammaSize request, whose only argument is the CRTC whose gamma ramp
 * size is asked for. It always reports itself as a query, traces only the CRTC, compares by the
 * base request fields plus the CRTC, and createRealRequest turns it into an
 * RRGetCrtcGammaSizeRequest for the given Client.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetCrtcGammaSizeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawRRGetCrtcGammaSizeRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull public final RawCRTC crtc;

    public RawRRGetCrtcGammaSizeRequest(int clientIndex, long sequenceNumber, @NotNull RawCRTC crtc) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetCrtcGammaSize, sequenceNumber);
        this.crtc = crtc;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The CRTC formats its own trace entry, so no label is needed here.
        this.crtc.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean isQuery() {
        // This is a constant true, since the request only asks for a size and changes nothing.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetCrtcGammaSizeRequest that = (RawRRGetCrtcGammaSizeRequest)o;

        // The base fields were checked by super.equals, so matching CRTCs make the two requests
        // equal.
        return crtc.equals(that.crtc);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folding the CRTC into the base hash with 31 keeps hashCode consistent with equals.
        result = 31 * result + crtc.hashCode();
        return result;
    }

    @Override
    public Request createRealRequest(Client client) {
        return new RRGetCrtcGammaSizeRequest(client, this);
    }
}
