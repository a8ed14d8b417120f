/*
 * Reports that a graphics request produced no exposure on a drawable. It holds the drawable XID
 * and the major and minor opcode of that request. Equality and hashing cover all three plus the
 * base event, and getRawEvent encodes them as a core NoExpose for one client and sequence number.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawNoExposeEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

public class NoExposeEvent extends XEvent {
    @NotNull
    private final XID drawableID;
    private final int majorOpCode;
    private final int minorOpCode;

    public NoExposeEvent(@NotNull final XID drawableID, final int majorOpCode, final int minorOpCode) {
        super(EventCode.NoExpose);

        this.drawableID = drawableID;
        this.majorOpCode = majorOpCode;
        this.minorOpCode = minorOpCode;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final NoExposeEvent that = (NoExposeEvent) o;

        return majorOpCode == that.majorOpCode &&
               minorOpCode == that.minorOpCode &&
               drawableID.equals(that.drawableID);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + drawableID.hashCode();
        result = 31 * result + majorOpCode;
        result = 31 * result + minorOpCode;
        return result;
    }

    @Override
    @NotNull
    public IRawEvent getRawEvent(final int targetClientIndex, final long seqNo) {
        // The minor opcode is passed before the major one; this order must match the parameter
        // order of the RawNoExposeEvent constructor.
        return new RawNoExposeEvent(targetClientIndex, isSendEvent(), seqNo,
                                    new RawDRAWABLE(drawableID.value()), minorOpCode, majorOpCode);
    }
}
