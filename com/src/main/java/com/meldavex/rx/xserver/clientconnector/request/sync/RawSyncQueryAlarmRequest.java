/*
 * Holds a SYNC QueryAlarm request naming one alarm as a RawALARM, passed up to the superclass
 * along with the SYNC opcode and the SyncQueryAlarm minor opcode. The request is marked as a
 * query. Equality and hashing fold the alarm into the superclass's result, createRealRequest pairs
 * this object with the client in a SyncQueryAlarmRequest, and tracing delegates to the alarm's own
 * debugString.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.request.SyncQueryAlarmRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncQueryAlarmRequest extends RawExtensionRequest<SyncOpCode> {
    @NotNull
    public final RawALARM alarm;

    public RawSyncQueryAlarmRequest(int pluginId, long sequenceNumberHint, @NotNull RawALARM alarm) {
        super(pluginId, OpCode.SYNC, SyncOpCode.SyncQueryAlarm, sequenceNumberHint);
        this.alarm = alarm;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The other object must be the same concrete class and equal by the superclass before the
        // alarm is compared with its own equals.
        if (!super.equals(o)) return false;

        RawSyncQueryAlarmRequest that = (RawSyncQueryAlarmRequest) o;
        return alarm.equals(that.alarm);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The alarm is declared NotNull, so hashing relies on it being set; a null alarm would
        // throw a NullPointerException here.
        result = 31 * result + alarm.hashCode();
        return result;
    }

    @NotNull
    @Override
    public SyncQueryAlarmRequest createRealRequest(Client c) {
        return new SyncQueryAlarmRequest(c, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        // The alarm writes its own debug fields, so this request adds no label of its own.
        alarm.debugString(protocolDebugBuilder);
    }
}
