/*
 * Models the X11 VisibilityNotify event: a window and its new visibility state after the code and
 * sequence number, padded by 23 bytes to the fixed 32-byte size. getEventWindow hands the window's
 * xid to generic code, and debugEventData prints the window and the state named through
 * Visibility.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.window.Visibility;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.VisibilityNotify)
public class RawVisibilityNotifyEvent extends RawEventWithSequence {
    public final RawWINDOW window;

    /**
     * The int is kept as sent. The ENUM annotation ties it to Visibility, which debug output also
     * uses to name it.
     */
    @ENUM(Visibility.class)
    public final int state;

    @PAD8(23)
    private static final int pad = 0;

    public RawVisibilityNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, RawWINDOW window, int state) {
        super(clientIndex, EventCode.VisibilityNotify, sendEvent, sequenceNumber);
        this.window = window;
        this.state = state;
    }

    @Override
    public int getEventWindow() {
        return window.xid;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        window.debugString(t, "window");
        t.enumeration("state", state, Visibility.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawVisibilityNotifyEvent that = (RawVisibilityNotifyEvent) o;

        // Objects.equals and Objects.hashCode treat a null window as equal to another null window
        // and hash it as 0.
        return Objects.equals(window, that.window)
                && state == that.state;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(window);
        result = 31 * result + state;
        return result;
    }
}
