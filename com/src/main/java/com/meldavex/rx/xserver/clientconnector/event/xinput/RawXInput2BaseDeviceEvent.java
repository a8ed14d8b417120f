/*
 * Holds the body shared by XInput2 key, button and motion events, on top of the common device
 * header. Several fields size later ones. buttonsLen and valuatorsLen are passed to the two mask
 * objects, and the number of bits set in valuators decides how many FP3232 axis values follow. The
 * annotations refer to these fields by name, so renaming or reordering them changes how the layout
 * is sized. getEventWindow reports the event window, and debug output, equality and hashing cover
 * every field that follows the header's.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Base for the XInput2 device events (key, button and motion). After the common header come the
 * detail, the root, event and child windows, four FP1616 positions, the two mask lengths, the
 * source device, flags, modifier and group state, the button and valuator masks and one FP3232
 * axis value per valuator bit set.
 */
public abstract class RawXInput2BaseDeviceEvent extends RawXInput2BaseEventHeader
{
    /**
     * A CARD32 held in a signed int. debugEventData masks it with 0xFFFFFFFFL, so a stored -1 logs
     * as 4294967295 rather than -1.
     */
    @CARD32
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
     * Length of the buttons mask in 4-byte units.
     */
    @CARD16
    public final int buttonsLen;

    /**
     * Length of the valuators mask in 4-byte units.
     */
    @CARD16
    public final int valuatorsLen;

    @NotNull
    public final RawDEVICE_ID sourceID;

    /**
     * Static, so only its annotation adds the 2 padding bytes after sourceID; it holds no
     * per-event state and is left out of equals and hashCode.
     */
    @PAD8(2)
    private static final int pad = 0;

    /**
     * Printed in hex, since it is a set of bits rather than a count.
     */
    @CARD32
    public final int flags;

    @NotNull
    public final RawMODIFIER_INFO mods;

    @NotNull
    public final RawGROUP_INFO group;

    /**
     * The annotation passes this event's buttonsLen to the mask to size it in 4-byte units;
     * buttonsLen 1 gives a 4-byte mask with room for 32 button bits.
     */
    @NotNull
    @PARAMS("that.buttonsLen")
    public final RawSETofNUMBER_MASK buttons;

    /**
     * Sized by valuatorsLen in the same way. Its set bits also fix how many entries axisValues
     * holds.
     */
    @NotNull
    @PARAMS("that.valuatorsLen")
    public final RawSETofNUMBER_MASK valuators;

    /**
     * One entry per bit set in valuators.
     */
    @NotNull
    @OBJECT_ARRAY("that.valuators.bitCount()")
    public final RawFP3232[] axisValues;

    /**
     * Every argument is stored as given, and none of the length links is checked. For example, a
     * valuators mask with bits 0, 2 and 5 set should come with exactly three axis values and a
     * valuatorsLen of at least 1.
     */
    protected RawXInput2BaseDeviceEvent(
        int clientIndex,
        boolean sendEvent, long sequenceNumber,
        byte extension, int length, int evType,
        @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time,
        int detail, @NotNull RawWINDOW root, @NotNull RawWINDOW event, @NotNull RawWINDOW child,
        @NotNull RawFP1616 rootX, @NotNull RawFP1616 rootY, @NotNull RawFP1616 eventX, @NotNull RawFP1616 eventY,
        int buttonsLen, int valuatorsLen, @NotNull RawDEVICE_ID sourceID, int flags,
        @NotNull RawMODIFIER_INFO mods, @NotNull RawGROUP_INFO group,
        @NotNull RawSETofNUMBER_MASK buttons, @NotNull RawSETofNUMBER_MASK valuators, @NotNull RawFP3232[] axisValues)
    {
        // The device id and timestamp go to the header base class, together with the generic event
        // fields.
        super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time);
        this.detail = detail;
        this.root = root;
        this.event = event;
        this.child = child;
        this.rootX = rootX;
        this.rootY = rootY;
        this.eventX = eventX;
        this.eventY = eventY;
        this.buttonsLen = buttonsLen;
        this.valuatorsLen = valuatorsLen;
        this.sourceID = sourceID;
        this.flags = flags;
        this.mods = mods;
        this.group = group;
        this.buttons = buttons;
        this.valuators = valuators;
        // Stored by reference, not copied, so a caller's later change to the array changes this
        // event's equality and hash.
        this.axisValues = axisValues;
    }

    @Override
    public int getEventWindow()
    {
        // Uses the event window, not root or child, as the window reported for this event.
        return event.xid;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        // The header prints first, then this body in declaration order.
        super.debugEventData(t);
        t.decimal("detail", 0xFFFFFFFFL & detail);
        root.debugString(t, "root");
        event.debugString(t, "event");
        child.debugString(t, "child");
        rootX.debugString(t, "root-x");
        rootY.debugString(t, "root-y");
        eventX.debugString(t, "event-x");
        eventY.debugString(t, "event-y");
        t.decimal("buttons-len", buttonsLen);
        t.decimal("valuators-len", valuatorsLen);
        sourceID.debugString(t, "source-id");
        t.hexInt("flags", flags);
        mods.debugString(t, "mods");
        group.debugString(t, "group");
        buttons.debugString(t, "buttons");
        valuators.debugString(t, "valuators");
        t.array("axis-values", axisValues);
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

        RawXInput2BaseDeviceEvent that = (RawXInput2BaseDeviceEvent)o;

        // Cheap int comparisons run first. The equals methods of the window, position, device,
        // modifier, group and mask types decide the rest, so those types' equality governs this
        // one.
        return detail == that.detail &&
            buttonsLen == that.buttonsLen &&
            valuatorsLen == that.valuatorsLen &&
            flags == that.flags &&
            root.equals(that.root) &&
            event.equals(that.event) &&
            child.equals(that.child) &&
            rootX.equals(that.rootX) &&
            rootY.equals(that.rootY) &&
            eventX.equals(that.eventX) &&
            eventY.equals(that.eventY) &&
            sourceID.equals(that.sourceID) &&
            mods.equals(that.mods) &&
            group.equals(that.group) &&
            buttons.equals(that.buttons) &&
            valuators.equals(that.valuators) &&
            Arrays.equals(axisValues, that.axisValues);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The signed detail value is hashed unmasked; only the debug log shows it as unsigned.
        result = 31 * result + detail;
        result = 31 * result + root.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + child.hashCode();
        result = 31 * result + rootX.hashCode();
        result = 31 * result + rootY.hashCode();
        result = 31 * result + eventX.hashCode();
        result = 31 * result + eventY.hashCode();
        result = 31 * result + buttonsLen;
        result = 31 * result + valuatorsLen;
        result = 31 * result + sourceID.hashCode();
        result = 31 * result + flags;
        result = 31 * result + mods.hashCode();
        result = 31 * result + group.hashCode();
        result = 31 * result + buttons.hashCode();
        result = 31 * result + valuators.hashCode();
        // Arrays.hashCode hashes the axis values by content through each RawFP3232's hashCode,
        // matching the Arrays.equals used in equals.
        result = 31 * result + Arrays.hashCode(axisValues);
        return result;
    }
}
