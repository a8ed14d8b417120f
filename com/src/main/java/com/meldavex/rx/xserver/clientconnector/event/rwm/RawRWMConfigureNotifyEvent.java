/*
 * Represents the current RWM configure notification: the server and screen it came from, a change
 * number, the window and its above sibling, the window's position and size, and four inset values.
 * The constructor gives the superclass the configure event code and a false send-event flag, then
 * stores each field. Every field is final, and equality, hashing and debug output each cover all
 * of them.
 */
package com.meldavex.rx.xserver.clientconnector.event.rwm;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(value = EventCode.RWMConfigureNotify, hasSendEvent = false)
public class RawRWMConfigureNotifyEvent extends RawEventWithSequence {
    /**
     * Held in an int but tagged INT16, unlike the INT32 tag the activate and close events use for
     * the same field.
     */
    @INT16 public final int sourceServerIndex;
    @CARD16 public final int screen;
    @INT32 public final int changeNum;
    @NotNull public final RawWINDOW window;
    @NotNull public final RawWINDOW aboveSibling;
    /**
     * Position is kept as short, so it is signed and held to the 16-bit range by its type.
     */
    @INT16 public final short x;
    @INT16 public final short y;
    @CARD16 public final int width;
    @CARD16 public final int height;
    /**
     * The four insets are CARD16 values found only in this form; the older configure layout has
     * none and pads by 4 instead.
     */
    @CARD16 public final int insetLeft;
    @CARD16 public final int insetTop;
    @CARD16 public final int insetRight;
    @CARD16 public final int insetBottom;

    public RawRWMConfigureNotifyEvent(int clientIndex,
                                      long sequenceNumber,
                                      int sourceServerIndex,
                                      int screen,
                                      int changeNum,
                                      @NotNull RawWINDOW window,
                                      @NotNull RawWINDOW aboveSibling,
                                      short x,
                                      short y,
                                      int width,
                                      int height,
                                      int insetLeft,
                                      int insetTop,
                                      int insetRight,
                                      int insetBottom) {
        super(clientIndex, EventCode.RWMConfigureNotify, false, sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.changeNum = changeNum;
        // Screen, width, height and the insets go through RawUtil.isCARD16 and its return value is
        // what gets stored; x and y need no such call because their short type already fixes their
        // range.
        this.screen = RawUtil.isCARD16(screen);
        this.window = window;
        this.aboveSibling = aboveSibling;
        this.x = x;
        this.y = y;
        this.width = RawUtil.isCARD16(width);
        this.height = RawUtil.isCARD16(height);
        this.insetLeft = RawUtil.isCARD16(insetLeft);
        this.insetTop = RawUtil.isCARD16(insetTop);
        this.insetRight = RawUtil.isCARD16(insetRight);
        this.insetBottom = RawUtil.isCARD16(insetBottom);
    }

    @Override
    public int getEventWindow() {
        return window.xid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRWMConfigureNotifyEvent that = (RawRWMConfigureNotifyEvent) o;

        // Primitive fields are compared first and the two window objects last, so the window
        // equals calls run only once every number matches.
        return changeNum == that.changeNum
                && height == that.height
                && insetBottom == that.insetBottom
                && insetLeft == that.insetLeft
                && insetRight == that.insetRight
                && insetTop == that.insetTop
                && screen == that.screen
                && sourceServerIndex == that.sourceServerIndex
                && width == that.width
                && x == that.x
                && y == that.y
                && aboveSibling.equals(that.aboveSibling)
                && window.equals(that.window);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + screen;
        result = 31 * result + changeNum;
        result = 31 * result + window.hashCode();
        result = 31 * result + aboveSibling.hashCode();
        // The cast widens with sign extension, so x = -1 adds -1 to the sum rather than 65535.
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + insetLeft;
        result = 31 * result + insetTop;
        result = 31 * result + insetRight;
        result = 31 * result + insetBottom;
        return result;
    }


    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        // Entries follow field declaration order; width and height print as stored, with no
        // masking.
        t.decimal("server index", sourceServerIndex);
        t.decimal("screen", screen);
        t.decimal("change-num", changeNum);
        window.debugString(t, "window");
        aboveSibling.debugString(t, "above-sibling");
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("inset-left", insetLeft);
        t.decimal("inset-top", insetTop);
        t.decimal("inset-right", insetRight);
        t.decimal("inset-bottom", insetBottom);
    }

}
