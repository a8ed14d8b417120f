/*
 * Carries the data of a window-creation notification: parent and new window IDs, signed position,
 * size, border width and the override-redirect flag. All of it is fixed at construction. Equality
 * and hashing cover every field plus the base event's state, and getRawEvent turns the event into
 * its wire form for one client.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawCreateNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/** Structure received when a window is created */
public class CreateNotifyEvent extends XEvent
{
    @NotNull private final XID parentID;
    @NotNull private final XID windowID;
    /* signed */
    private final short x;
    private final short y;
    private final int   width;
    private final int   height;
    private final int   borderWidth;
    private final boolean overrideRedirect;

    public CreateNotifyEvent(@NotNull XID parent, @NotNull XID window, /*signed*/ short x, /*signed*/ short y, int width, int height, int borderWidth, boolean overrideRedirect)
    {
        // Fixes the event code to CreateNotify; every other field is copied from the arguments
        // with no range checks.
        super(EventCode.CreateNotify);
        this.parentID = parent;
        this.windowID = window;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.borderWidth = borderWidth;
        this.overrideRedirect = overrideRedirect;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Base-class state is compared first, so two events with identical window data still
        // differ if their base state differs.
        if (!super.equals(o))
            return false;

        CreateNotifyEvent that = (CreateNotifyEvent) o;

        if (borderWidth != that.borderWidth)
            return false;
        if (height != that.height)
            return false;
        if (overrideRedirect != that.overrideRedirect)
            return false;
        if (width != that.width)
            return false;
        if (x != that.x)
            return false;
        if (y != that.y)
            return false;
        //noinspection RedundantIfStatement
        if (!parentID.equals(that.parentID))
            return false;
        if (!windowID.equals(that.windowID))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the base hash and each field with multiplier 31, over the same fields equals
        // compares, so equal events hash alike.
        int result = super.hashCode();
        result = 31 * result + parentID.hashCode();
        result = 31 * result + windowID.hashCode();
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + borderWidth;
        result = 31 * result + (overrideRedirect ? 1 : 0);
        return result;
    }

    @Override
    @NotNull public IRawEvent getRawEvent(int clientIndex, long sequence)
    {
        // clientIndex and sequence come from the caller, so one event can be encoded for several
        // clients; each XID is wrapped as a RawWINDOW and overrideRedirect becomes 1 or 0.
        return new RawCreateNotifyEvent(clientIndex, isSendEvent(), sequence, new RawWINDOW(parentID.value()), new RawWINDOW(windowID.value()), x, y, width, height, borderWidth, overrideRedirect ? 1 : 0);
    }


}
