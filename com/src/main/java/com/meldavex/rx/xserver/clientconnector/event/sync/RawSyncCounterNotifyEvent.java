/*
 * Carries one sync counter notification as an event with final fields, with the code fixed to
 * SyncCounterNotify and passed to RawEventWithSequence together with the client index, send-event
 * flag and sequence number. equals and hashCode build on the superclass result and cover the same
 * seven instance fields. getDetail returns kind, and debugEventData writes every field in
 * declaration order, printing destroyed as an XBoolean name.
 */
package com.meldavex.rx.xserver.clientconnector.event.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
@EventProtocol(EventCode.SyncCounterNotify)
public class RawSyncCounterNotifyEvent extends RawEventWithSequence {
    /**
     * Reported as the event's detail through getDetail.
     */
    @SuppressWarnings("JavadocReference")
    @DETAIL
    public final int kind;

    @NotNull
    public final RawCOUNTER counter;

    @NotNull
    public final RawINT64 waitValue;

    @NotNull
    public final RawINT64 counterValue;

    @NotNull
    public final RawTIMESTAMP time;

    /**
     * Annotated as CARD16 but held in an int; the constructor stores the caller's value as given,
     * and debugEventData prints it in decimal.
     */
    @CARD16
    public final int count;

    /**
     * An XBoolean code stored as an int, so equals and hashCode compare the raw number rather than
     * the enum.
     */
    @ENUM(XBoolean.class)
    public final int destroyed;

    /**
     * Static, so it adds nothing to instance state, equals or hashCode; only the annotation
     * carries the padding.
     */
    @PAD8(1)
    public static final int pad = 0;

    public RawSyncCounterNotifyEvent(final int clientIndex,
                                   final boolean sendEvent,
                                   final long sequenceNumber,
                                   final int kind,
                                   @NotNull final RawCOUNTER counter,
                                   @NotNull final RawINT64 waitValue,
                                   @NotNull final RawINT64 counterValue,
                                   @NotNull final RawTIMESTAMP time,
                                   final int count,
                                   final int destroyed) {

        super(clientIndex, EventCode.SyncCounterNotify, sendEvent, sequenceNumber);

        this.kind = kind;
        this.counter = counter;
        this.waitValue = waitValue;
        this.counterValue = counterValue;
        this.time = time;
        this.count = count;
        this.destroyed = destroyed;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) { return true; }
        if (other == null || getClass() != other.getClass()) { return false; }
        // The fields held by RawEventWithSequence are compared there first, and this class's
        // fields are checked only when those match.
        if (!super.equals(other)) { return false; }

        final RawSyncCounterNotifyEvent that = (RawSyncCounterNotifyEvent) other;

        if (kind != that.kind) { return false; }
        if (!counter.equals(that.counter)) { return false; }
        if (!waitValue.equals(that.waitValue)) { return false; }
        if (!counterValue.equals(that.counterValue)) { return false; }
        if (count != that.count) { return false; }
        if (destroyed != that.destroyed) { return false; }
        // time is compared last; the order of these checks only changes which mismatch returns
        // false first, not the result.
        return time.equals(that.time);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + kind;
        result = 31 * result + counter.hashCode();
        result = 31 * result + waitValue.hashCode();
        result = 31 * result + counterValue.hashCode();
        result = 31 * result + time.hashCode();
        // count and destroyed are added as raw ints; for example, count 3 and destroyed 0 after a
        // running value r give 31*(31*r+3)+0.
        result = 31 * result + count;
        result = 31 * result + destroyed;
        return result;
    }

    @SuppressWarnings("JavadocReference")
    @Override
    public int getDetail() { return kind; }

    @SuppressWarnings("Duplicates")
    @Override
    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("kind", kind);
        counter.debugString(t);
        waitValue.debugString(t, "wait-value");
        counterValue.debugString(t, "counter-value");
        time.debugString(t);
        t.decimal("count", count);
        t.enumeration("destroyed", destroyed, XBoolean.class);
    }
}
