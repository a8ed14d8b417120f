/*
 * Holds one decoded device mapping notify event from the input extension: a device id, a request
 * value, the first keycode, a count and a timestamp, all fixed at construction. Sequencing data
 * goes to RawEventWithSequence. debugEventData prints the five instance fields in declaration
 * order. equals and hashCode use those same five fields on top of the superclass's own checks.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.XI_DeviceMappingNotify)
public class RawXInputDeviceMappingNotifyEvent extends RawEventWithSequence {
    @DETAIL public final byte id;
    @INT8 public final int request;
    @NotNull public final RawKEYCODE first;
    @INT8 public final int count;
    /**
     * This field is static and always 0, so it belongs to no instance and plays no part in equals,
     * hashCode or the debug output. Only its annotation and its place among the declarations set
     * it apart.
     */
    @PAD8 private static final int pad0 = 0;
    @NotNull public final RawTIMESTAMP time;
    /**
     * Like pad0, this field is static and 0, and every method here skips it. Its annotation
     * carries the argument 5.
     */
    @PAD32(5) private static final int pad1 = 0;

    public RawXInputDeviceMappingNotifyEvent(
        int clientIndex,
        boolean sendEvent,
        long sequenceNumber,
        byte id,
        int request,
        @NotNull RawKEYCODE first,
        int count,
        @NotNull RawTIMESTAMP time
    ) {
        super(clientIndex, EventCode.XI_DeviceMappingNotify, sendEvent, sequenceNumber);
        this.id = id;
        this.request = request;
        this.first = first;
        this.count = count;
        this.time = time;
    }

    @Override
    public void debugEventData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("id", id);
        t.decimal("request", request);
        first.debugString(t);
        t.decimal("count", count);
        time.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputDeviceMappingNotifyEvent that = (RawXInputDeviceMappingNotifyEvent) o;

        // A field-by-field comparison of the same five values that hashCode mixes, so events that
        // are equal here also hash alike.
        if (count != that.count) return false;
        if (id != that.id) return false;
        if (request != that.request) return false;
        if (!first.equals(that.first)) return false;
        return time.equals(that.time);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // id is a byte, so it widens with sign extension: (byte) 0x80 adds -128 to the hash, not
        // 128.
        result = 31 * result + id;
        result = 31 * result + request;
        result = 31 * result + first.hashCode();
        result = 31 * result + count;
        result = 31 * result + time.hashCode();
        return result;
    }
}
