/*
 * Base for server events: each event carries an EventCode type, a short detail value and a flag
 * that marks it as sent by a client instead of generated by the server. Subclasses supply the wire
 * form through getRawEvent for a given client index and sequence. XInput2 encoding is optional,
 * and the default throws. Equality and hashing combine class, type, detail and the send flag.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XEvent implements Serializable {
    public static final int XEVENTBYTES = 32;

    private final EventCode type;
    private final int rawTypeCode;
    private boolean sendEvent;
    private short detail;

    protected XEvent(@NotNull EventCode type) {
        this(type, (short) 0);
    }

    protected XEvent(@NotNull EventCode type, short detail) {
        this.type = type;
        this.detail = detail;
        this.sendEvent = false;

        // Derived from the enum position, so it always agrees with type.
        rawTypeCode = type.ordinal();
    }

    public short getDetail() {
        return detail;
    }

    public @NotNull EventCode getType() {
        return type;
    }

    public boolean isSendEvent() {
        return sendEvent;
    }

    public void setSendEvent(boolean sendEvent) {
        this.sendEvent = sendEvent;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Exact class comparison means two different subclasses are never equal, even with
        // matching fields.
        if (o == null || getClass() != o.getClass()) return false;

        XEvent xEvent = (XEvent) o;

        return detail == xEvent.detail && rawTypeCode == xEvent.rawTypeCode && sendEvent == xEvent.sendEvent &&
               type == xEvent.type;
    }

    @Override
    public int hashCode() {
        int result = rawTypeCode;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (sendEvent ? 1 : 0);
        result = 31 * result + (int) detail;
        return result;
    }

    /**
     * Returns the IRawEvent for this event.  This must be overridden by sub-classes of XEvent.
     */
    public abstract IRawEvent getRawEvent(int clientIndex, long sequence);

    /**
     * Returns the IRawEvent for this event.  This must be overridden by sub-classes of XEvent that wish to
     * support the XInput2 extension events.
     */
    public IRawEvent getXI2RawEvent(int clientIndex, long sequence, @NotNull DeviceInt device) {
        // Callers must only request XInput2 encoding from subclasses that override this.
        throw new IllegalStateException("This XEvent class does not support an XInput2 protocol event");
    }

    public void setDetailMode(NotifyMode mode) {
        // Stores the NotifyMode ordinal, so the declaration order of NotifyMode constants
        // determines the detail value.
        detail = (short)mode.ordinal();
    }

    public @Nullable XInput2EventCode getXI2Type() {
        // Null when the type has no XInput2 counterpart.
        return XInput2EventCode.getXI2Type(type);
    }
}
