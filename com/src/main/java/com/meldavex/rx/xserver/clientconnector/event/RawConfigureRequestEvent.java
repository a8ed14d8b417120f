package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.ConfigureRequest)
public class RawConfigureRequestEvent extends RawEventWithSequence {
    /**
     * Holds the detail value, which getDetail returns. It is named through StackMode only in debug
     * output.
     */
    @DETAIL@ENUM(StackMode.class)
    public final int stackMode;
    /**
     * The parent, the window being configured, and the sibling are all non-null ids.
     * getEventWindow reports against window, not parent.
     */
    @NotNull public final RawWINDOW parent;
    @NotNull public final RawWINDOW window;
    @NotNull public final RawWINDOW sibling;
    @INT16@AUTO_CACHE
    public final short x;
    @INT16@AUTO_CACHE
    public final short y;
    @CARD16@AUTO_CACHE
    public final int width;
    @CARD16@AUTO_CACHE
    public final int height;
    @CARD16@AUTO_CACHE
    public final int borderWidth;
    /**
     * A bitmask whose bits are decoded as ConfigureWindowAttributes flags when debugging. It must
     * fit in 16 bits.
     */
    @CARD16@AUTO_CACHE
    public final int mask;
    @PAD8(4)@SuppressWarnings("unused")
    private static final int pad = 0;

    public RawConfigureRequestEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int stackMode, @NotNull RawWINDOW parent, @NotNull RawWINDOW window, @NotNull RawWINDOW sibling, short x, short y, int width, int height, int borderWidth, int mask) {
        super(clientIndex, EventCode.ConfigureRequest, sendEvent, sequenceNumber);

        // No range check is applied to stackMode. Only the CARD16 fields pass through RawUtil
        // below.
        this.stackMode = stackMode;
        this.parent = parent;
        this.window = window;
        this.sibling = sibling;
        this.x = x;
        this.y = y;
        // The stored values are what isCARD16 returns. Because of this, every instance holds
        // width, height, border width and mask as checked 16-bit values.
        this.width = RawUtil.isCARD16(width);
        this.height = RawUtil.isCARD16(height);
        this.borderWidth = RawUtil.isCARD16(borderWidth);
        this.mask = RawUtil.isCARD16(mask);
    }

    @Override
    public int getEventWindow() {
        return window.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawConfigureRequestEvent that = (RawConfigureRequestEvent) o;

        if (borderWidth != that.borderWidth) return false;
        if (height != that.height) return false;
        if (mask != that.mask) return false;
        if (stackMode != that.stackMode) return false;
        if (width != that.width) return false;
        // x and y are compared as shorts, so -1 and 65535 can never both turn up as the same
        // stored value.
        if (x != that.x) return false;
        if (y != that.y) return false;
        if (!parent.equals(that.parent)) return false;
        if (!sibling.equals(that.sibling)) return false;
        return window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + stackMode;
        result = 31 * result + parent.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + sibling.hashCode();
        // The sign-extending cast means that a negative x or y adds its negative int value to the
        // hash.
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + borderWidth;
        result = 31 * result + mask;
        return result;
    }

    /**
     * The stack mode is returned as the detail, so the base class can treat it as the header
     * detail byte. debugEventDetail then prints it.
     */
    @Override
    public int getDetail() {
        return stackMode;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t) {
        parent.debugString(t, "parent");
        window.debugString(t, "window");
        sibling.debugString(t, "sibling");
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("border-width", borderWidth);
        // enumSet splits the mask into its ConfigureWindowAttributes flags. For example, a mask
        // with bits 0 and 1 set is listed as two flags instead of the number 3.
        t.enumSet("value-mask", mask, ConfigureWindowAttributes.class);
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        // Printed here rather than in debugEventData, because stackMode is the detail and not part
        // of the event body.
        t.enumeration("stack-mode", stackMode, StackMode.class);
    }
}
