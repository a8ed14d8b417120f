/*
 * Holds one decoded RWMActivate request for the reflection window manager extension: a source
 * server index and a window, with both opcodes fixed by the constructor. createRealRequest turns
 * it into the executable RWMActivateRequest. equals and hashCode combine the base fields with both
 * of these fields, and the trace step writes the same two values.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMActivateRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawRWMActivateRequest extends RawExtensionRequest<ReflectionWindowManagerOpCode> {
    @INT32 @TRANSLATE("-1") public final int sourceServerIndex;
    public final RawWINDOW window;

    public RawRWMActivateRequest(int clientIndex, long seqNum, int sourceServerIndex, RawWINDOW window) {
        super(clientIndex, OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.RWMActivate, seqNum);
        this.sourceServerIndex = sourceServerIndex;
        this.window = window;
    }

    @NotNull @Override public RWMActivateRequest createRealRequest(Client client) {
        return new RWMActivateRequest(client, this);
    }

    /**
     * Always answers true; the RWMClose counterpart in this package does not override this method.
     */
    @Override public boolean hasTime() {
        return true;
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // window is dereferenced here without a null check, unlike in equals and hashCode, so
        // tracing needs a non-null window.
        protocolDebugBuilder.decimal("server index", sourceServerIndex);
        window.debugString(protocolDebugBuilder, "window");
    }

    @Override public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRWMActivateRequest that = (RawRWMActivateRequest) o;

        if (sourceServerIndex != that.sourceServerIndex) return false;
        // The window may be null: two nulls match, and a null on only one side fails the
        // comparison.
        return !(window != null ? !window.equals(that.window) : that.window != null);

    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        // A null window adds 0, which keeps hashing in line with the null handling in equals.
        result = 31 * result + (window != null ? window.hashCode() : 0);
        return result;
    }
}
