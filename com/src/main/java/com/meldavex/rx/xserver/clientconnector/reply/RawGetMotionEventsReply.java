/*
 * Reply to GetMotionEvents: an event count, 20 pad bytes, then the time-coordinate records. It has
 * no detail value, so it keeps the base class's zero detail byte and its empty detail debug
 * output.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMECOORD;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.GET_MOTION_EVENTS)
public class RawGetMotionEventsReply extends RawReply {
    /**
     * Held apart from events and never checked against events.length; equals compares both.
     */
    @CARD32
    public final int nEvents;

    @PAD8(20)
    private static final int pad = 0;

    public final RawTIMECOORD[] events;

    public RawGetMotionEventsReply(int clientIndex, long sequence, int nEvents, RawTIMECOORD[] events) {
        super(clientIndex, sequence);
        this.nEvents = nEvents;
        this.events = events;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_MOTION_EVENTS;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("n-events", nEvents);
        // Lists the records after the count, so the debug output shows whether the two agree.
        t.iteration("events", events, null);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetMotionEventsReply that = (RawGetMotionEventsReply) o;

        // Arrays.equals calls each record's equals, so the result depends on how RawTIMECOORD
        // defines equality.
        return nEvents == that.nEvents
                && Arrays.equals(events, that.events);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nEvents;
        // Arrays.hashCode likewise uses each record's hashCode.
        result = 31 * result + Arrays.hashCode(events);
        return result;
    }
}
