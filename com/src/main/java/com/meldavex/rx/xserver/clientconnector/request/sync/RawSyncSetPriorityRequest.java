/*
 * Holds a SYNC SetPriority request: an X resource id and a signed priority, given to the
 * superclass with the SYNC opcode and the SyncSetPriority minor opcode. equals and hashCode extend
 * the superclass's results with both ints. createRealRequest pairs this object with the client in
 * a SyncSetPriorityRequest, and tracing prints the id in hex and the priority in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.request.SyncSetPriorityRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncSetPriorityRequest extends RawExtensionRequest<SyncOpCode> {
    /**
     * Tagged CARD32 but held in a Java int, so ids of 2^31 and above are stored as negative ints;
     * equality and hashing compare only the bit pattern.
     */
    @CARD32
    public final int xid;

    /**
     * Tagged as signed 32-bit, so negative priorities are valid values.
     */
    @INT32
    public final int priority;

    public RawSyncSetPriorityRequest(int pluginId, long sequenceNumber, int xid, int priority) {
        super(pluginId, OpCode.SYNC, SyncOpCode.SyncSetPriority, sequenceNumber);
        this.xid = xid;
        this.priority = priority;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSyncSetPriorityRequest that = (RawSyncSetPriorityRequest) o;
        // The priority is compared before the xid, which does not change the result.
        return priority == that.priority && xid == that.xid;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + xid;
        // With super hash h, xid 5 and priority -1: 31*h+5, then 31*(31*h+5)-1 = 961*h+154.
        result = 31 * result + priority;
        return result;
    }

    @NotNull
    @Override
    public SyncSetPriorityRequest createRealRequest(Client c) {
        return new SyncSetPriorityRequest(c, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.hexInt("xid", xid);
        protocolDebugBuilder.decimal("priority", priority);
    }
}
