/*
 * Holds the single alarm id of a SYNC extension DestroyAlarm request and wraps it with a client in
 * a SyncDestroyAlarmRequest through createRealRequest. Tracing, equals and hashCode all work from
 * that one field added to the base request state.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncDestroyAlarmRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncDestroyAlarmRequest extends RawExtensionRequest<SyncOpCode> {
    @NotNull
    public final RawALARM alarm;

    /**
     * The opcodes are fixed to SYNC and SyncDestroyAlarm, so only the client index, request length
     * and alarm id come from the decoder.
     */
    public RawSyncDestroyAlarmRequest(int clientIndex, long xrequestLength, @NotNull RawALARM alarm) {
        super(clientIndex, OpCode.SYNC, SyncOpCode.SyncDestroyAlarm, xrequestLength);
        this.alarm = alarm;
    }

    @NotNull
    @Override
    public SyncDestroyAlarmRequest createRealRequest(Client client) {
        return new SyncDestroyAlarmRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        alarm.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base fields such as client index and opcodes are compared first; only if they match does
        // the alarm id decide equality.
        if (!super.equals(o)) return false;

        RawSyncDestroyAlarmRequest that = (RawSyncDestroyAlarmRequest) o;

        return alarm.equals(that.alarm);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the alarm hash so it stays consistent with equals, which
        // compares exactly these parts.
        int result = super.hashCode();
        result = 31 * result + alarm.hashCode();
        return result;
    }
}
