/*
 * Holds a Composite ReleaseOverlayWindow request decoded from a client, whose only payload is one
 * window id, alongside the base request's client index, sequence number and opcodes. equals and
 * hashCode add the window to the superclass comparison. createRealRequest passes the object and
 * Client to CompositeReleaseOverlayWindowRequest, and tracing writes only the window.
 */
package com.meldavex.rx.xserver.clientconnector.request.composite;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeReleaseOverlayWindowRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCompositeReleaseOverlayWindowRequest extends RawExtensionRequest<CompositeOpCode> {
    @NotNull public final RawWINDOW window;

    public RawCompositeReleaseOverlayWindowRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window) {
        super(clientIndex, OpCode.COMPOSITE, CompositeOpCode.CompositeReleaseOverlayWindow, sequenceNumber);
        this.window = window;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only once the superclass comparison succeeds is the window compared.
        if (!super.equals(o)) return false;
        RawCompositeReleaseOverlayWindowRequest that = (RawCompositeReleaseOverlayWindowRequest) o;
        return window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash h and window hash w, this gives 31*h + w; for example, h = 3 and w = 4
        // give 97.
        result = 31 * result + window.hashCode();
        return result;
    }

    @NotNull
    @Override
    public CompositeReleaseOverlayWindowRequest createRealRequest(Client client) {
        // Gives the real request this raw object and the Client, so it can look up the window for
        // that client.
        return new CompositeReleaseOverlayWindowRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        window.debugString(protocolDebugBuilder);
    }
}
