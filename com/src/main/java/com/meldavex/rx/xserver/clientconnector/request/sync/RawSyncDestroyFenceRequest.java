/*
 * Holds the single fence id of a SYNC extension DestroyFence request and wraps it with a client in
 * a SyncDestroyFenceRequest through createRealRequest. The debug trace prints only the fence, and
 * equals and hashCode combine it with the base request state.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncDestroyFenceRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawSyncDestroyFenceRequest extends RawExtensionRequest<SyncOpCode>  {
    @NotNull
    public final RawFENCE fenceId;

    /**
     * Opcodes are fixed to SYNC and SyncDestroyFence; the decoder supplies only client index,
     * request length and the fence id.
     */
    public RawSyncDestroyFenceRequest(int clientIndex, long xrequestLength, @NotNull RawFENCE fenceId) {
        super(clientIndex, OpCode.SYNC, SyncOpCode.SyncDestroyFence, xrequestLength);
        this.fenceId = fenceId;
    }

    @NotNull
    @Override
    public SyncDestroyFenceRequest createRealRequest(Client client) {
        return new SyncDestroyFenceRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        fenceId.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Requests must match in the base fields before the fence ids are compared, so identical
        // fences from different clients stay unequal.
        if (!super.equals(o)) return false;

        RawSyncDestroyFenceRequest that = (RawSyncDestroyFenceRequest) o;

        return fenceId.equals(that.fenceId);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, base state then fenceId, keeping hashing consistent with
        // equality.
        int result = super.hashCode();
        result = 31 * result + fenceId.hashCode();
        return result;
    }
}
