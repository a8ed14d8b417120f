/*
 * Immutable server-side Expose event: the window XID, a rectangle given as x, y, width and height,
 * and a count. Equality and hashing cover every field plus the base event state. getRawEvent
 * builds the wire form for one recipient. It takes the client index and sequence number as
 * arguments, so the same event object can be converted for several clients.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawExposeEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Reports one rectangle of a window, in window coordinates, whose contents were lost. count is
 * the number of Expose events still to follow for the same exposure.
 */
public class ExposeEvent extends XEvent {
    @NotNull
    private final XID window;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int count;

    public ExposeEvent(@NotNull final XID window, final int x, final int y, final int width, final int height,
                       final int count) {
        // The base class keeps the event code, which its equals and hashCode take into account.
        super(EventCode.Expose);

        this.window = window;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.count = count;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base state must match first, so events that differ only in send-event or code state
        // compare unequal even if all their fields match.
        if (!super.equals(o)) return false;

        final ExposeEvent that = (ExposeEvent) o;

        // The cheap int comparisons run first, and window.equals runs only when they all match.
        return x == that.x &&
               y == that.y &&
               width == that.width &&
               height == that.height &&
               count == that.count &&
               window.equals(that.window);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier chain over the same fields that equals compares, in the same
        // order, so equal events hash alike.
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + count;
        return result;
    }

    @Override
    @NotNull
    public IRawEvent getRawEvent(final int targetClientIndex, final long seqNo) {
        // The XID's value() becomes a RawWINDOW. The send-event flag comes from isSendEvent(), so
        // the raw event reflects how the event was sent.
        return new RawExposeEvent(targetClientIndex, isSendEvent(), seqNo, new RawWINDOW(window.value()),
                                  x, y, width, height, count);
    }
}
