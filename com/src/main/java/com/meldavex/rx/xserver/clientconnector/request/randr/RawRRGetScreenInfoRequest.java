/*
 * Carries a RandR GetScreenInfo request for one window from the client connector to the
 * server-side RRGetScreenInfoRequest. The client index, sequence number, RANDR major opcode and
 * RRGetScreenInfo minor opcode go to RawExtensionRequest. The window is the only field this class
 * adds to equality, hashing and the debug trace.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetScreenInfoRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRRGetScreenInfoRequest extends RawExtensionRequest<RandROpCode> {
    /**
     * The window the query is about. It must not be null, because every override here calls
     * methods on it without a check.
     */
    @NotNull
    public final RawWINDOW window;

    public RawRRGetScreenInfoRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawWINDOW window) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetScreenInfo, sequenceNumber);
        this.window = window;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRGetScreenInfoRequest that = (RawRRGetScreenInfoRequest) o;

        // Once the exact-class check and the superclass comparison pass, two requests differ only
        // if their windows differ.
        return this.window.equals(that.window);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.window.hashCode();
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.window.debugString(protocolDebugBuilder);
    }

    @Override
    @Nullable
    public Request createRealRequest(final Client requestingClient) {
        // Hands over this raw request so the server-side object can read its window. The method is
        // annotated as nullable, but this body never returns null.
        return new RRGetScreenInfoRequest(requestingClient, this);
    }
}
