/*
 * Base for notify events about a window. It holds the window the event concerns, which is fixed at
 * construction, and the event window it is reported on, which is XID 0 until setEventWindow sets
 * it. Subclasses read both as raw WINDOW values, and equality covers both.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

public abstract class NotifyEvent extends XEvent {
    @NotNull
    protected XID       event = new XID(0);
    @NotNull
    protected final XID window;

    protected NotifyEvent(final EventCode eventCode, @NotNull final XID window) {
        super(eventCode);

        this.window = window;
    }

    @NotNull
    protected RawWINDOW getRawEventWindow() {
        return new RawWINDOW(event.value());
    }

    @NotNull
    protected RawWINDOW getRawWindow() {
        return new RawWINDOW(window.value());
    }

    /**
     * Pass a non-null XID, because equals and hashCode dereference this field. Changing it also
     * changes the event's equality and hash.
     */
    public void setEventWindow(final XID event) {
        this.event = event;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final NotifyEvent that = (NotifyEvent) o;

        return event.equals(that.event) &&
               window.equals(that.window);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + window.hashCode();
        return result;
    }
}
