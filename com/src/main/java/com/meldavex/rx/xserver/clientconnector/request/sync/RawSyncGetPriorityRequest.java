/*
 * Holds the decoded fields of a SYNC extension GetPriority request, a single 32-bit resource id,
 * and wraps it with a client in a SyncGetPriorityRequest through createRealRequest. Unlike the
 * other request classes alongside it, it overrides isQuery to return true.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncGetPriorityRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncGetPriorityRequest extends RawExtensionRequest<SyncOpCode> {
    /**
     * Stored as a Java int although marked CARD32, so ids with the top bit set appear negative; it
     * is traced in hex, which shows the unsigned bit pattern.
     */
    @CARD32
    public final int xid;

    /**
     * Opcodes are fixed to SYNC and SyncGetPriority, leaving only client index, length and xid to
     * the caller.
     */
    public RawSyncGetPriorityRequest(int clientIndex, long xrequestLength, int xid) {
        super(clientIndex, OpCode.SYNC, SyncOpCode.SyncGetPriority, xrequestLength);
        this.xid = xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSyncGetPriorityRequest that = (RawSyncGetPriorityRequest) o;

        return xid == that.xid;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adds the id itself to the base hash, matching equals, which compares the base fields and
        // then xid.
        result = 31 * result + xid;
        return result;
    }

    @NotNull
    @Override
    public SyncGetPriorityRequest createRealRequest(Client client) {
        return new SyncGetPriorityRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.hexInt("xid", xid);
    }
}
