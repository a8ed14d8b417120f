/*
 * Holds a SYNC QueryFence request naming a single fence as a RawFENCE, passed up with the SYNC
 * opcode and the SyncQueryFence minor opcode. createRealRequest pairs this object with the client
 * in a SyncQueryFenceRequest, and tracing delegates to the fence's debugString. equals and
 * hashCode extend the superclass's results with the fence.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.request.SyncQueryFenceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawSyncQueryFenceRequest extends RawExtensionRequest<SyncOpCode> {

    @NotNull
    public final RawFENCE fenceId;

    /**
     * The fence is stored as given; NotNull is only an annotation, not a runtime check.
     */
    public RawSyncQueryFenceRequest(int pluginId, long sequenceNumberHint, @NotNull RawFENCE fenceId) {
        super(pluginId, OpCode.SYNC, SyncOpCode.SyncQueryFence, sequenceNumberHint);
        this.fenceId = fenceId;
    }

    @NotNull
    @Override
    public SyncQueryFenceRequest createRealRequest(Client c) {
        return new SyncQueryFenceRequest(c, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        fenceId.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Class and superclass equality gate the fence comparison, so the cast that follows cannot
        // fail.
        if (!super.equals(o)) return false;

        RawSyncQueryFenceRequest that = (RawSyncQueryFenceRequest) o;
        return fenceId.equals(that.fenceId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For super hash h and fence hash f this is 31*h+f, wrapping on overflow.
        result = 31 * result + fenceId.hashCode();
        return result;
    }
}
