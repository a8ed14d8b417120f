/*
 * Carries one sync alarm notification as an event with final fields. The constructor fixes the
 * event code to SyncAlarmNotify and passes it to RawEventWithSequence together with the client
 * index, send-event flag and sequence number, then stores the alarm fields. equals and hashCode
 * first defer to the superclass and then cover the same six instance fields. getDetail exposes
 * kind, and debugEventData writes the fields to a ProtocolDebugBuilder in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.event.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncAlarmState;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
@EventProtocol(EventCode.SyncAlarmNotify)
public class RawSyncAlarmNotifyEvent extends RawEventWithSequence {
    /**
     * Returned by getDetail as the event's detail value.
     */
    @SuppressWarnings("JavadocReference")
    @DETAIL
    public final int kind;

    @NotNull
    public final RawALARM alarm;

    @NotNull
    public final RawINT64 counterValue;

    @NotNull
    public final RawINT64 alarmValue;

    @NotNull
    public final RawTIMESTAMP time;

    /**
     * Holds a SyncAlarmState code as a plain int, and debugEventData prints it through that enum.
     */
    @ENUM(SyncAlarmState.class)
    public final int state;

    /**
     * Static and constant, so it is no per-event state and takes no part in equals, hashCode or
     * debug output; only the annotation records the padding.
     */
    @PAD8(3)
    public static final int pad = 0;

    public RawSyncAlarmNotifyEvent(final int clientIndex,
                                   final boolean sendEvent,
                                   final long sequenceNumber,
                                   final int kind,
                                   @NotNull final RawALARM alarm,
                                   @NotNull final RawINT64 counterValue,
                                   @NotNull final RawINT64 alarmValue,
                                   @NotNull final RawTIMESTAMP time,
                                   final int state) {

        // The code is fixed here rather than taken as a parameter, so each instance carries
        // SyncAlarmNotify.
        super(clientIndex, EventCode.SyncAlarmNotify, sendEvent, sequenceNumber);

        this.kind = kind;
        this.alarm = alarm;
        this.counterValue = counterValue;
        this.alarmValue = alarmValue;
        this.time = time;
        this.state = state;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) { return true; }
        // getClass is used rather than instanceof, so an instance of a subclass is never equal to
        // a plain instance, which keeps equals symmetric.
        if (other == null || getClass() != other.getClass()) { return false; }
        if (!super.equals(other)) { return false; }

        final RawSyncAlarmNotifyEvent that = (RawSyncAlarmNotifyEvent) other;

        if (kind != that.kind) { return false; }
        if (state != that.state) { return false; }
        if (!alarm.equals(that.alarm)) { return false; }
        if (!alarmValue.equals(that.alarmValue)) { return false; }
        if (!counterValue
                .equals(that.counterValue)) { return false; }
        return time.equals(that.time);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies by 31 and adds the next field; with a superclass hash of 1 and kind
        // 2, the result so far is 31*1+2 = 33.
        result = 31 * result + kind;
        result = 31 * result + alarm.hashCode();
        result = 31 * result + counterValue.hashCode();
        result = 31 * result + alarmValue.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + state;
        return result;
    }

    @SuppressWarnings("JavadocReference")
    @Override
    public int getDetail() { return kind; }

    @SuppressWarnings("Duplicates")
    @Override
    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("kind", kind);
        alarm.debugString(t);
        counterValue.debugString(t, "counter-value");
        alarmValue.debugString(t, "alarm-value");
        time.debugString(t);
        t.enumeration("state", state, SyncAlarmState.class);
    }

}
