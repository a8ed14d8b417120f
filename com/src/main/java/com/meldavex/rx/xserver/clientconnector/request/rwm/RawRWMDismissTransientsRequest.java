/*
 * Holds a decoded dismiss-transients request of the window-manager extension: a source server
 * index plus two windows, the target and an opposite one. createRealRequest pairs it with the
 * issuing Client to build an RWMDismissTransientsRequest. traceExtensionRequestData prints all
 * three fields. Both windows are declared non-null, and equals, hashCode and tracing rely on that
 * by dereferencing them directly.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMDismissTransientsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * The class is not final, but equals compares exact classes, so an instance of a subclass never
 * equals an instance of this class.
 */
public class RawRWMDismissTransientsRequest extends RawExtensionRequest<ReflectionWindowManagerOpCode> {
    @INT32 @TRANSLATE("-1") public final int sourceServerIndex;
    @NotNull
    @CACHE("windowCache") public final RawWINDOW window;
    @NotNull
    @CACHE("windowCache") public final RawWINDOW oppositeWindow;

    public RawRWMDismissTransientsRequest(final int clientIndex, final long sequenceNumber, final int sourceServerIndex, @NotNull final RawWINDOW window, @NotNull final RawWINDOW oppositeWindow) {
        super(clientIndex, OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.RWMDismissTransients, sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.window = window;
        this.oppositeWindow = oppositeWindow;
    }

    /**
     * Unlike the other window requests, this compares both windows directly, relying on their
     * non-null contract.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRWMDismissTransientsRequest that = (RawRWMDismissTransientsRequest)o;

        return sourceServerIndex == that.sourceServerIndex &&
            window.equals(that.window) &&
            oppositeWindow.equals(that.oppositeWindow);

    }

    /**
     * Mixes the base hash, server index and both window hashes with the multiplier 31, matching
     * the fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + window.hashCode();
        result = 31 * result + oppositeWindow.hashCode();
        return result;
    }

    @NotNull
    @Override
    public RWMDismissTransientsRequest createRealRequest(final Client client) {
        return new RWMDismissTransientsRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("server index", sourceServerIndex);
        window.debugString(protocolDebugBuilder, "window");
        oppositeWindow.debugString(protocolDebugBuilder, "opposite");
    }
}
