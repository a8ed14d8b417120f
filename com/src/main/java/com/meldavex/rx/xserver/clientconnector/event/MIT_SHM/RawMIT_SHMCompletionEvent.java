/*
 * Represents the shared-memory completion event as a fixed-layout record on top of
 * RawEventWithSequence, which receives the client index, event code, send flag and sequence number
 * from the constructor. debugEventData prints the drawable followed by the four numeric fields,
 * and equals and hashCode first defer to the superclass and then fold in those fields. The static
 * pad fields carry only their annotations and hold no event data.
 */
package com.meldavex.rx.xserver.clientconnector.event.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.MIT_SHMCompletion)
public class RawMIT_SHMCompletionEvent extends RawEventWithSequence {
    public final RawDRAWABLE drawable;

    /**
     * A short holds this CARD16, so values above 32767 read back negative in Java and enter
     * hashCode as negative numbers.
     */
    @CARD16
    public final short minorEvent;

    /**
     * Likewise a byte holds this CARD8: 200 is stored as -56, and hashCode adds -56.
     */
    @CARD8
    public final byte majorEvent;

    /**
     * Being static, this marker adds no per-event state and is skipped by equals and hashCode.
     */
    @PAD8(1)
    private static final int pad = 0;

    @CARD32
    public final int shmseg;

    @CARD32
    public final int offset;

    @PAD8(12)
    private static final int pad2 = 0;

    public RawMIT_SHMCompletionEvent(int clientIndex, boolean sendEvent, long sequenceNumber, RawDRAWABLE drawable, short minorEvent, byte majorEvent, int shmseg, int offset) {
        super(clientIndex, EventCode.MIT_SHMCompletion, sendEvent, sequenceNumber);
        this.drawable = drawable;
        this.minorEvent = minorEvent;
        this.majorEvent = majorEvent;
        this.shmseg = shmseg;
        this.offset = offset;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        drawable.debugString(t, "drawable");
        t.decimal("minor-event", minorEvent);
        t.decimal("major-event", majorEvent);
        t.decimal("shmseg", shmseg);
        t.decimal("offset", offset);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawMIT_SHMCompletionEvent that = (RawMIT_SHMCompletionEvent) o;

        // Objects.equals lets a null drawable match another null drawable, though debugEventData
        // dereferences drawable and so needs it non-null.
        return Objects.equals(drawable, that.drawable)
                && minorEvent == that.minorEvent
                && majorEvent == that.majorEvent
                && shmseg == that.shmseg
                && offset == that.offset;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(drawable);
        result = 31 * result + minorEvent;
        result = 31 * result + majorEvent;
        result = 31 * result + shmseg;
        result = 31 * result + offset;
        return result;
    }
}
