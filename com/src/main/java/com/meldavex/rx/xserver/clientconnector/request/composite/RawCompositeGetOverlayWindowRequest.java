/*
 * Holds a Composite GetOverlayWindow request decoded from a client, whose only payload is one
 * window id, alongside the base request's client index, sequence number and opcodes. equals and
 * hashCode add that window to the superclass comparison. createRealRequest wraps the object with
 * the Client into a CompositeGetOverlayWindowRequest, and tracing writes the window to the debug
 * builder.
 */
package com.meldavex.rx.xserver.clientconnector.request.composite;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeGetOverlayWindowRequest;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCompositeGetOverlayWindowRequest extends RawExtensionRequest<CompositeOpCode> {
    @NotNull public final RawWINDOW window;

    public RawCompositeGetOverlayWindowRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window) {
        super(clientIndex, OpCode.COMPOSITE, CompositeOpCode.CompositeGetOverlayWindow, sequenceNumber);
        this.window = window;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass check must pass before the window is compared.
        if (!super.equals(o)) return false;
        RawCompositeGetOverlayWindowRequest that = (RawCompositeGetOverlayWindowRequest) o;
        return window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash h and window hash w, this gives 31*h + w; for example, h = 2 and w = 5
        // give 67.
        result = 31 * result + window.hashCode();
        return result;
    }

    @NotNull
    @Override
    public CompositeGetOverlayWindowRequest createRealRequest(Client client) {
        // The real request receives this object and the Client together, so it can resolve the
        // window id against that client.
        return new CompositeGetOverlayWindowRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        window.debugString(protocolDebugBuilder);
    }
}
