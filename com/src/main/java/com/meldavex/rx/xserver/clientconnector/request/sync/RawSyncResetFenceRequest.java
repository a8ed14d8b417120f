/*
 * Holds a SYNC ResetFence request naming one fence as a RawFENCE, passed up with the SYNC opcode
 * and the SyncResetFence minor opcode. createRealRequest pairs this object with the client in a
 * SyncResetFenceRequest, and tracing hands the builder to the fence. equals and hashCode add the
 * fence to the superclass's results.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.request.SyncResetFenceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawSyncResetFenceRequest extends RawExtensionRequest<SyncOpCode> {
    @NotNull
    public final RawFENCE fenceId;

    /**
     * The fence is stored as given; NotNull here is only an annotation, not a runtime check.
     */
    public RawSyncResetFenceRequest(int pluginId, long sequenceNumberHint, @NotNull RawFENCE fenceId) {
        super(pluginId, OpCode.SYNC, SyncOpCode.SyncResetFence, sequenceNumberHint);
        this.fenceId = fenceId;
    }

    @NotNull
    @Override
    public SyncResetFenceRequest createRealRequest(Client c) {
        return new SyncResetFenceRequest(c, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        fenceId.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Class and superclass equality are checked first, so the cast below cannot fail.
        if (!super.equals(o)) return false;

        RawSyncResetFenceRequest that = (RawSyncResetFenceRequest) o;
        return fenceId.equals(that.fenceId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For super hash h and fence hash f this is 31*h+f, wrapping on int overflow.
        result = 31 * result + fenceId.hashCode();
        return result;
    }
}
