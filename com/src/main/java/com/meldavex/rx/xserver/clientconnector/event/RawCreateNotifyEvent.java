/*
 * Represents a window-creation notice: the parent and new window, the new window's geometry and
 * border, and an XBoolean override-redirect flag. The constructor fixes the code to CreateNotify
 * and hands the rest of the header to RawEventWithSequence. getEventWindow answers with the parent
 * rather than the new window, debugEventData prints fields in declaration order with the flag
 * shown through XBoolean, and equals and hashCode layer these fields over the superclass's.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.CreateNotify)
public class RawCreateNotifyEvent extends RawEventWithSequence {
    /**
     * parentID supplies getEventWindow's result and is printed first; debugEventData and
     * getEventWindow both dereference it, while equals and hashCode accept null through Objects.
     */
    public final RawWINDOW parentID;

    public final RawWINDOW windowID;

    /**
     * x and y are signed shorts matching INT16, so negative positions are held as is; width,
     * height and borderWidth are ints limited to 0 to 65535 on the wire by CARD16.
     */
    @INT16
    public final short x;

    @INT16
    public final short y;

    @CARD16
    public final int width;

    @CARD16
    public final int height;

    @CARD16
    public final int borderWidth;

    /**
     * Held as an int and printed through t.enumeration against XBoolean; the constructor does not
     * restrict it to that enum's values.
     */
    @ENUM(XBoolean.class)
    public final int overrideRedirect;

    @PAD8(9)
    private static final int pad = 0;

    public RawCreateNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, RawWINDOW parentID, RawWINDOW windowID, short x, short y, int width, int height, int borderWidth, int overrideRedirect) {
        super(clientIndex, EventCode.CreateNotify, sendEvent, sequenceNumber);
        this.parentID = parentID;
        this.windowID = windowID;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.borderWidth = borderWidth;
        this.overrideRedirect = overrideRedirect;
    }

    @Override
    public int getEventWindow() {
        // Example: parent xid 0x200 and new window 0x201 yield 0x200 here, tying the event to the
        // parent.
        return parentID.xid;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        parentID.debugString(t, "parent-id");
        windowID.debugString(t, "window-id");
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("border-width", borderWidth);
        t.enumeration("override-redirect", overrideRedirect, XBoolean.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawCreateNotifyEvent that = (RawCreateNotifyEvent) o;

        return Objects.equals(parentID, that.parentID)
                && Objects.equals(windowID, that.windowID)
                && x == that.x
                && y == that.y
                && width == that.width
                && height == that.height
                && borderWidth == that.borderWidth
                && overrideRedirect == that.overrideRedirect;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(parentID);
        result = 31 * result + Objects.hashCode(windowID);
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + borderWidth;
        result = 31 * result + overrideRedirect;
        return result;
    }
}
