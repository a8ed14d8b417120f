/*
 * Holds the body shared by XInput2 enter, leave, focus-in and focus-out events, on top of the
 * common device header. Unlike the device events, it carries a single button mask sized by
 * buttonsLen and has no valuators or axis values. It also keeps mode and detail as single bytes.
 * getEventWindow reports the event window. Debug output, equality and hashing each list every body
 * field, so a field added here must be added to all three.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Base for the XInput2 enter, leave, focus-in and focus-out events. After the common header come
 * the source device, mode and detail, the root, event and child windows, four FP1616 positions,
 * the same-screen and focus flags, modifier and group state and the button mask.
 */
public abstract class RawXInput2BaseEnterLeaveFocus extends RawXInput2BaseEventHeader
{
    @NotNull
    public final RawDEVICE_ID sourceID;

    /**
     * A CARD8 held in an int. This class never masks or range-checks it, so a caller passing 300
     * keeps 300 in equality and in the log.
     */
    @CARD8
    public final int mode;

    /**
     * Unlike the device events' CARD32 detail, this one is a single byte and is logged without
     * masking.
     */
    @CARD8
    public final int detail;

    @NotNull
    public final RawWINDOW root;

    @NotNull
    public final RawWINDOW event;

    @NotNull
    public final RawWINDOW child;

    @NotNull
    public final RawFP1616 rootX;

    @NotNull
    public final RawFP1616 rootY;

    @NotNull
    public final RawFP1616 eventX;

    @NotNull
    public final RawFP1616 eventY;

    /**
     * sameScreen and focus are raw ints that are printed as XBoolean names. Equality compares the
     * raw numbers, so 1 and 2 are different.
     */
    @ENUM(XBoolean.class)
    public final int sameScreen;

    @ENUM(XBoolean.class)
    public final int focus;

    /**
     * Length of the buttons mask in 4-byte units.
     */
    @CARD16
    public final int buttonsLen;

    @NotNull
    public final RawMODIFIER_INFO mods;

    @NotNull
    public final RawGROUP_INFO group;

    /**
     * The annotation hands this event's buttonsLen to the mask. buttonsLen 2 means 8 bytes of
     * mask, with room for 64 button bits, and 0 means an empty mask.
     */
    @NotNull
    @PARAMS("that.buttonsLen")
    public final RawSETofNUMBER_MASK buttons;

    /**
     * Arguments are stored as given; nothing checks that buttonsLen matches the size of the mask
     * passed in.
     */
    protected RawXInput2BaseEnterLeaveFocus(
        int clientIndex,
        boolean sendEvent, long sequenceNumber,
        byte extension, int length, int evType,
        @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time,
        @NotNull RawDEVICE_ID sourceID, int mode, int detail,
        @NotNull RawWINDOW root, @NotNull RawWINDOW event, @NotNull RawWINDOW child,
        @NotNull RawFP1616 rootX, @NotNull RawFP1616 rootY, @NotNull RawFP1616 eventX, @NotNull RawFP1616 eventY,
        int sameScreen, int focus, int buttonsLen,
        @NotNull RawMODIFIER_INFO mods, @NotNull RawGROUP_INFO group, @NotNull RawSETofNUMBER_MASK buttons)
    {
        // The device id and time go to the header base class; sourceID is a separate body field
        // kept here.
        super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time);
        this.sourceID = sourceID;
        this.mode = mode;
        this.detail = detail;
        this.root = root;
        this.event = event;
        this.child = child;
        this.rootX = rootX;
        this.rootY = rootY;
        this.eventX = eventX;
        this.eventY = eventY;
        this.sameScreen = sameScreen;
        this.focus = focus;
        this.buttonsLen = buttonsLen;
        this.mods = mods;
        this.group = group;
        this.buttons = buttons;
    }

    @Override
    public int getEventWindow()
    {
        // Only the event window is exposed this way; root and child stay plain fields.
        return event.xid;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        // The header prints first, then the body in declaration order, with sameScreen and focus
        // shown by XBoolean name.
        super.debugEventData(t);
        sourceID.debugString(t, "source-id");
        t.decimal("mode", mode);
        t.decimal("detail", detail);
        root.debugString(t, "root");
        event.debugString(t, "event");
        child.debugString(t, "child");
        rootX.debugString(t, "root-x");
        rootY.debugString(t, "root-y");
        eventX.debugString(t, "event-x");
        eventY.debugString(t, "event-y");
        t.enumeration("same-screen", sameScreen, XBoolean.class);
        t.enumeration("focus", focus, XBoolean.class);
        t.decimal("buttons-len", buttonsLen);
        mods.debugString(t, "mods");
        group.debugString(t, "group");
        buttons.debugString(t, "buttons");
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        if (!super.equals(o))
        {
            return false;
        }

        RawXInput2BaseEnterLeaveFocus that = (RawXInput2BaseEnterLeaveFocus)o;

        // The int fields are compared first. The equals methods of the device id, window,
        // position, modifier, group and mask types decide the rest, so a change to any of those
        // types changes this equality.
        return mode == that.mode &&
            detail == that.detail &&
            sameScreen == that.sameScreen &&
            focus == that.focus &&
            buttonsLen == that.buttonsLen &&
            sourceID.equals(that.sourceID) &&
            root.equals(that.root) &&
            event.equals(that.event) &&
            child.equals(that.child) &&
            rootX.equals(that.rootX) &&
            rootY.equals(that.rootY) &&
            eventX.equals(that.eventX) &&
            eventY.equals(that.eventY) &&
            mods.equals(that.mods) &&
            group.equals(that.group) &&
            buttons.equals(that.buttons);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Folds in the same fields that equals compares, each with the usual 31 multiplier. For
        // example, a running result of 1 combined with a field value of 2 gives 31 × 1 + 2 = 33.
        result = 31 * result + sourceID.hashCode();
        result = 31 * result + mode;
        result = 31 * result + detail;
        result = 31 * result + root.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + child.hashCode();
        result = 31 * result + rootX.hashCode();
        result = 31 * result + rootY.hashCode();
        result = 31 * result + eventX.hashCode();
        result = 31 * result + eventY.hashCode();
        result = 31 * result + sameScreen;
        result = 31 * result + focus;
        result = 31 * result + buttonsLen;
        result = 31 * result + mods.hashCode();
        result = 31 * result + group.hashCode();
        result = 31 * result + buttons.hashCode();
        return result;
    }
}
