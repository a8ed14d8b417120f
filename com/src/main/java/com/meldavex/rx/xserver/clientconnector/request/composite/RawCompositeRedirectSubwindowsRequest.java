/*
 * Holds a Composite RedirectSubwindows request decoded from a client: a window id and an update
 * mode stored as an int, alongside the base request's client index, sequence number and opcodes.
 * equals and hashCode extend the superclass comparison with both fields. createRealRequest wraps
 * the object with the Client into CompositeRedirectSubwindowsRequest, and tracing writes the
 * window and then the update mode, rendered against CompositeUpdateType.
 */
package com.meldavex.rx.xserver.clientconnector.request.composite;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeRedirectSubwindowsRequest;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCompositeRedirectSubwindowsRequest extends RawExtensionRequest<CompositeOpCode> {
    @NotNull public final RawWINDOW window;
    /**
     * A CompositeUpdateType value held as a plain int. Nothing here checks that it is a valid
     * member, so any int from the client reaches equals, hashCode and the trace unchanged.
     */
    @ENUM(CompositeUpdateType.class) public final int update;
    /**
     * Carries a padding marker with count 3 after update; being static and constant, it adds no
     * per-instance state and plays no part in equals or hashCode.
     */
    @PAD8(3) private static final int pad = 0;

    public RawCompositeRedirectSubwindowsRequest(
            int           clientIndex,
            long          sequenceNumber,
            @NotNull RawWINDOW window,
            int           update)
    {
        super(clientIndex, OpCode.COMPOSITE, CompositeOpCode.CompositeRedirectSubwindows, sequenceNumber);
        this.window = window;
        this.update = update;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawCompositeRedirectSubwindowsRequest that = (RawCompositeRedirectSubwindowsRequest) o;
        return update == that.update && window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        // With base hash h, window hash w and update u, the result is 31*(31*h + w) + u; for
        // example, h=0, w=1 and u=1 give 32.
        result = 31 * result + update;
        return result;
    }

    @NotNull
    @Override
    public CompositeRedirectSubwindowsRequest createRealRequest(Client client) {
        // Passes the whole raw object with the Client, so the real request reads window and update
        // from it.
        return new CompositeRedirectSubwindowsRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        window.debugString(protocolDebugBuilder);
        // Passes the raw int together with the enum class, so the builder can show it in terms of
        // CompositeUpdateType.
        protocolDebugBuilder.enumeration("update", update, CompositeUpdateType.class);
    }
}
