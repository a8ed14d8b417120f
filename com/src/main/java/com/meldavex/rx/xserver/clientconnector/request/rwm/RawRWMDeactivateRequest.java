/*
 * Holds a decoded deactivate request of the window-manager extension, made of a source server
 * index and a window. createRealRequest pairs this raw object with the issuing Client to build an
 * RWMDeactivateRequest. Tracing and value equality use the same two fields together with the
 * base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMDeactivateRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawRWMDeactivateRequest extends RawExtensionRequest<ReflectionWindowManagerOpCode> {
    @INT32 @TRANSLATE("-1") public final int sourceServerIndex;
    public final RawWINDOW window;

    public RawRWMDeactivateRequest(final int clientIndex, final long sequenceNumber, final int sourceServerIndex, final RawWINDOW window) {
        super(clientIndex, OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.RWMDeactivate, sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.window = window;
    }

    @Override
    @NotNull
    public RWMDeactivateRequest createRealRequest(final Client client) {
        return new RWMDeactivateRequest(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // The window is dereferenced here, so tracing needs it non-null even though equals and
        // hashCode accept a null window.
        protocolDebugBuilder.decimal("server index", sourceServerIndex);
        window.debugString(protocolDebugBuilder, "window");
    }

    /**
     * Matches only an object of exactly this class whose base-class state, server index and window
     * are equal; a null window matches only a null window.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRWMDeactivateRequest that = (RawRWMDeactivateRequest)obj;
        return sourceServerIndex == that.sourceServerIndex && (window != null ? window.equals(that.window) : that.
            window == null);
    }

    /**
     * Starts from the base hash and mixes in the server index and window with the multiplier 31, a
     * null window counting as 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + (window != null ? window.hashCode() : 0);
        return result;
    }
}
