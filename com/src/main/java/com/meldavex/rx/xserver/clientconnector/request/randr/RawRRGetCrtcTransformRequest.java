/*
 * Holds a decoded RandR GetCrtcTransform request, whose only argument is the CRTC whose transform
 * is asked for. It reports itself as a query, traces the CRTC, compares by the base request fields
 * plus the CRTC, and createRealRequest turns it into an RRGetCrtcTransformRequest bound to a
 * Client.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetCrtcTransformRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawRRGetCrtcTransformRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull public final RawCRTC crtc;

    public RawRRGetCrtcTransformRequest(int clientIndex, long sequenceNumber, @NotNull RawCRTC crtc) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetCrtcTransform, sequenceNumber);
        this.crtc = crtc;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The CRTC writes its own trace entry without a label.
        this.crtc.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean isQuery() {
        // This returns a constant true, since the request only reads the transform.
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRGetCrtcTransformRequest that = (RawRRGetCrtcTransformRequest)o;

        // super.equals has already compared the base fields, so only the CRTC decides the result.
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
        // A new RRGetCrtcTransformRequest is built on every call from the client and this raw
        // request.
        return new RRGetCrtcTransformRequest(client, this);
    }
}
