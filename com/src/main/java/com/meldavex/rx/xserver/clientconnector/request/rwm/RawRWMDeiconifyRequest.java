/*
 * Holds a decoded deiconify request of the window-manager extension: a source server index and the
 * window it names. createRealRequest combines this raw form with the issuing Client into an
 * RWMDeiconifyRequest. traceExtensionRequestData, equals and hashCode all work over those two
 * fields plus what the base class holds.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMDeiconifyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawRWMDeiconifyRequest extends RawExtensionRequest<ReflectionWindowManagerOpCode> {
    @INT32 @TRANSLATE("-1") public final int sourceServerIndex;
    public final RawWINDOW window;

    public RawRWMDeiconifyRequest(final int clientIndex, final long sequenceNumber, final int sourceServerIndex, final RawWINDOW window) {
        super(clientIndex, OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.RWMDeiconify, sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.window = window;
    }

    @Override
    @NotNull
    public RWMDeiconifyRequest createRealRequest(final Client client) {
        return new RWMDeiconifyRequest(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // Tracing dereferences window without a check, so a null window is only tolerated by
        // equals and hashCode.
        protocolDebugBuilder.decimal("server index", sourceServerIndex);
        window.debugString(protocolDebugBuilder, "window");
    }

    /**
     * Identity short-circuits to true; otherwise the classes must match exactly and the base class
     * must agree before the server index and window are compared.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRWMDeiconifyRequest that = (RawRWMDeiconifyRequest)obj;

        return sourceServerIndex == that.sourceServerIndex && (window != null ? window.equals(that.window) : that.
            window == null);

    }

    /**
     * Uses the same fields as equals, seeded with the base hash and multiplied by 31 each step, so
     * equal requests always share a hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + (window != null ? window.hashCode() : 0);
        return result;
    }
}
