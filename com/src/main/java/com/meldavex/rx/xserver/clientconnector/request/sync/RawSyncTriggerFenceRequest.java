/*
 * Holds a SYNC TriggerFence request naming one fence as a RawFENCE, passed up with the SYNC opcode
 * and the SyncTriggerFence minor opcode. createRealRequest pairs this object with the client in a
 * SyncTriggerFenceRequest, and tracing lets the fence describe itself. equals and hashCode add the
 * fence to the superclass's results.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.request.SyncTriggerFenceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawSyncTriggerFenceRequest extends RawExtensionRequest<SyncOpCode> {

    @NotNull
    public final RawFENCE fenceId;

    /**
     * The fence is stored as given; NotNull is only an annotation, not a runtime check.
     */
    public RawSyncTriggerFenceRequest(int pluginId, long sequenceNumber, @NotNull RawFENCE fenceId) {
        super(pluginId, OpCode.SYNC, SyncOpCode.SyncTriggerFence, sequenceNumber);
        this.fenceId = fenceId;
    }

    @NotNull
    @Override
    public SyncTriggerFenceRequest createRealRequest(Client c) {
        return new SyncTriggerFenceRequest(c, this);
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

        RawSyncTriggerFenceRequest that = (RawSyncTriggerFenceRequest) o;
        return fenceId.equals(that.fenceId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For super hash h and fence hash f the result is 31*h+f, wrapping on int overflow.
        result = 31 * result + fenceId.hashCode();
        return result;
    }
}
