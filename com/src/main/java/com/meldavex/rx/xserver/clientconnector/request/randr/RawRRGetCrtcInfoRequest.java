/*
 * Holds a decoded RandR GetCrtcInfo request, which names a CRTC and the configuration timestamp
 * the client holds. It traces both values, compares and hashes on the base request fields plus
 * both arguments, and createRealRequest turns it into an RRGetCrtcInfoRequest bound to a Client.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetCrtcInfoRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRRGetCrtcInfoRequest extends RawExtensionRequest<RandROpCode> {
    @NotNull public final RawCRTC crtc; // Crtc object
    @NotNull public final RawTIMESTAMP configTimestamp; // Current configuration timestamp

    public RawRRGetCrtcInfoRequest(int clientIndex, long sequenceNumber, @NotNull RawCRTC crtc, @NotNull RawTIMESTAMP configTimestamp) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetCrtcInfo, sequenceNumber);
        this.crtc = crtc;
        this.configTimestamp = configTimestamp;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRGetCrtcInfoRequest that = (RawRRGetCrtcInfoRequest)o;

        // Both fields are non-null by contract, so they are compared directly, and swapping the
        // order of the two checks leaves the result unchanged.
        return configTimestamp.equals(that.configTimestamp) && crtc.equals(that.crtc);
    }

    @Override
    public int hashCode() {
        // The fields are mixed as (31 * (31 * base + crtc)) + timestamp, so swapping the crtc and
        // timestamp lines would change the hash values, though it would still agree with equals.
        int result = super.hashCode();
        result = 31 * result + crtc.hashCode();
        result = 31 * result + configTimestamp.hashCode();
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The CRTC is traced before the timestamp, and each value writes its own entry.
        crtc.debugString(protocolDebugBuilder);
        configTimestamp.debugString(protocolDebugBuilder);
    }

    @Override
    public @Nullable Request createRealRequest(Client client) {
        // This never returns null here, although the signature allows null.
        return new RRGetCrtcInfoRequest(client, this);
    }
}
