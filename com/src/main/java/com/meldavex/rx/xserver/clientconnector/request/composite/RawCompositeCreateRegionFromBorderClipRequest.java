/*
 * Holds a Composite CreateRegionFromBorderClip request as decoded from a client: a region id and a
 * window id, alongside the base request's client index, sequence number and opcodes. The
 * constructor fixes the extension and minor opcodes, so callers supply only the payload. equals
 * and hashCode extend the superclass comparison with both ids. createRealRequest hands the whole
 * object to the extension-side request class, and traceExtensionRequestData writes region, then
 * window, to the debug builder.
 */
package com.meldavex.rx.xserver.clientconnector.request.composite;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeCreateRegionFromBorderClipRequest;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCompositeCreateRegionFromBorderClipRequest extends RawExtensionRequest<CompositeOpCode> {

    @NotNull public final RawREGION region;
    @NotNull public final RawWINDOW window;

    public RawCompositeCreateRegionFromBorderClipRequest(int clientIndex, long sequenceNumber, @NotNull RawREGION region, @NotNull RawWINDOW window) {
        super(clientIndex, OpCode.COMPOSITE, CompositeOpCode.CompositeCreateRegionFromBorderClip, sequenceNumber);
        this.region = region;
        this.window = window;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base comparison runs first, and region and window are compared only if it passes.
        if (!super.equals(o)) return false;
        RawCompositeCreateRegionFromBorderClipRequest that = (RawCompositeCreateRegionFromBorderClipRequest) o;
        return region.equals(that.region) && window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Follows the 31-multiplier chain: with base hash h, region hash r and window hash w, the
        // result is 31*(31*h + r) + w, and it wraps silently on int overflow.
        result = 31 * result + region.hashCode();
        result = 31 * result + window.hashCode();
        return result;
    }

    @NotNull
    @Override
    public CompositeCreateRegionFromBorderClipRequest createRealRequest(Client client) {
        // Passes this raw object along with the Client, so the extension request reads region and
        // window from it rather than copying them here.
        return new CompositeCreateRegionFromBorderClipRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Traces in the same order as the constructor arguments, region then window.
        region.debugString(protocolDebugBuilder);
        window.debugString(protocolDebugBuilder);
    }
}
