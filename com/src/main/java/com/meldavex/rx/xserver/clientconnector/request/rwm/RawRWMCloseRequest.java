/*
 * Holds one decoded RWMClose request for the reflection window manager extension: the index of the
 * source server and the target window. The constructor fixes the major and minor opcodes, and
 * createRealRequest wraps the client and this object in an RWMCloseRequest. equals and hashCode
 * combine the inherited fields with both of these fields, and the trace step writes them to the
 * debug builder.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMCloseRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawRWMCloseRequest extends RawExtensionRequest<ReflectionWindowManagerOpCode> {
    @INT32 @TRANSLATE("-1") public final int sourceServerIndex;
    public final RawWINDOW window;

    /**
     * The sourceServer argument is stored unchanged as sourceServerIndex.
     */
    public RawRWMCloseRequest(int clientIndex, long sequenceNumber, int sourceServer, RawWINDOW window) {
        super(clientIndex,
              OpCode.REFLECTION_WINDOW_MANAGER,
              ReflectionWindowManagerOpCode.RWMClose,
              sequenceNumber);
        this.sourceServerIndex = sourceServer;
        this.window = window;
    }

    @NotNull @Override public RWMCloseRequest createRealRequest(Client client) {
        return new RWMCloseRequest(client, this);
    }

    @Override public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("server index", sourceServerIndex);
        // The window is dereferenced without a check, so tracing fails on a null window even
        // though equals and hashCode accept one.
        window.debugString(protocolDebugBuilder, "window");
    }

    @Override public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRWMCloseRequest that = (RawRWMCloseRequest) o;

        if (sourceServerIndex != that.sourceServerIndex) return false;
        // Null-tolerant comparison: the requests match when both windows are null or when the
        // first window's equals accepts the second.
        return !(window != null ? !window.equals(that.window) : that.window != null);

    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        // A null window adds 0, so two requests that differ only by both windows being null still
        // hash alike.
        result = 31 * result + (window != null ? window.hashCode() : 0);
        return result;
    }
}
