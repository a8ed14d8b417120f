/*
 * Models the X11 Expose event: one exposed rectangle of a window, with the event base supplying
 * the code and sequence number. Field order follows the wire layout: window, x, y, width, height,
 * count, then 14 pad bytes that fill the event to the fixed 32 bytes. debugEventData prints in
 * that same order. getEventWindow gives the window's xid so generic code can route the event
 * without knowing its type.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.Expose)
public class RawExposeEvent extends RawEventWithSequence {
    public final RawWINDOW window;

    @CARD16
    public final int x;

    @CARD16
    public final int y;

    @CARD16
    public final int width;

    @CARD16
    public final int height;

    /**
     * In X11, count says how many more Expose events follow for the same exposure; 0 marks the
     * last one.
     */
    @CARD16
    public final int count;

    /**
     * The field is static, so it takes no instance storage; only its annotation matters, sizing
     * the padding at 14 bytes.
     */
    @PAD8(14)
    private static final int pad = 0;

    /**
     * x and y are CARD16 on the wire, so an exposure whose origin lies left of or above its
     * window cannot be sent; this is the text that reports one.
     */
    @NotNull
    public static String getNegativeExposureMessage(int x, int y) {
        return "Exposure origin (" + x + "," + y + ") is negative relative to its window";
    }

    public RawExposeEvent(int clientIndex, boolean sendEvent, long sequenceNumber, RawWINDOW window, int x, int y, int width, int height, int count) {
        super(clientIndex, EventCode.Expose, sendEvent, sequenceNumber);
        this.window = window;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.count = count;
    }

    @Override
    public int getEventWindow() {
        return window.xid;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        window.debugString(t, "window");
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("count", count);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawExposeEvent that = (RawExposeEvent) o;

        // Objects.equals lets two events with null windows compare equal instead of throwing.
        return Objects.equals(window, that.window)
                && x == that.x
                && y == that.y
                && width == that.width
                && height == that.height
                && count == that.count;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(window);
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + count;
        return result;
    }
}
