package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(EventCode.ConfigureNotify)
public class RawConfigureNotifyEvent extends RawEventWithSequence {
    /**
     * This is the window the event is reported on, and getEventWindow returns it. window is the
     * window whose configuration changed.
     */
    @NotNull public final RawWINDOW event;
    @NotNull public final RawWINDOW window;
    /**
     * Printed as "above-sibling".
     */
    @NotNull public final RawWINDOW aboveSiblingID;
    /**
     * Signed 16-bit: -32768 through 32767. The short type enforces this range, so there is no
     * runtime check.
     */
    @INT16@AUTO_CACHE
    public final short x;
    @INT16@AUTO_CACHE
    public final short y;
    /**
     * This and the next two fields are unsigned 16-bit values, 0 through 65535. They are held in
     * int so the full range stays positive.
     */
    @CARD16@AUTO_CACHE
    public final int width;
    @CARD16@AUTO_CACHE
    public final int height;
    @CARD16@AUTO_CACHE
    public final int borderWidth;
    /**
     * This flag is stored through isCARD8 and decoded with XBoolean only in debug output.
     */
    @ENUM(XBoolean.class)
    public final int override;
    @PAD8(5)@SuppressWarnings("unused")
    private static final int pad = 0;

    public RawConfigureNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, @NotNull RawWINDOW event, @NotNull RawWINDOW window, @NotNull RawWINDOW aboveSiblingID, short x, short y, int width, int height, int borderWidth, int override) {
        super(clientIndex, EventCode.ConfigureNotify, sendEvent, sequenceNumber);

        this.event = event;
        this.window = window;
        this.aboveSiblingID = aboveSiblingID;
        this.x = x;
        this.y = y;
        // Each unsigned field is stored as whatever RawUtil.isCARD16 returns for it. The check
        // happens at construction, so every instance holds only values that passed it.
        this.width = RawUtil.isCARD16(width);
        this.height = RawUtil.isCARD16(height);
        this.borderWidth = RawUtil.isCARD16(borderWidth);
        // Even though override is XBoolean-enumerated, it is checked only against the CARD8 range.
        this.override = RawUtil.isCARD8(override);
    }

    @Override
    public int getEventWindow() {
        return event.xid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawConfigureNotifyEvent that = (RawConfigureNotifyEvent) o;

        if (borderWidth != that.borderWidth) return false;
        if (height != that.height) return false;
        if (override != that.override) return false;
        if (width != that.width) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        if (!aboveSiblingID.equals(that.aboveSiblingID)) return false;
        if (!event.equals(that.event)) return false;
        return window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + aboveSiblingID.hashCode();
        // Casting a short to int sign-extends it. For example, x = -1 adds -1 to 31 × result, not
        // 65535.
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + borderWidth;
        result = 31 * result + override;
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        event.debugString(t, "event");
        window.debugString(t, "window");
        aboveSiblingID.debugString(t, "above-sibling");
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("border-width", borderWidth);
        t.enumeration("override-redirect", override, XBoolean.class);
    }
}
