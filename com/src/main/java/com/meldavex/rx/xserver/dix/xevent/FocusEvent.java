/*
 * Shared state and encoding for focus-in and focus-out events: the window's XID, notify mode and
 * detail, plus the Window object when one is given. Both public constructors feed a private one.
 * The send-event path has only an XID, so the Window stays null, and every step that needs it
 * falls back to 0 or false. getXI2ELFocusEvent builds the XInput2 layout from the device's input
 * info and sprite hot spot, leaving client index and sequence at 0 for subclasses.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseEnterLeaveFocus;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.FocusInOutData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2QueryPointerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Base class for focus events */
public abstract class FocusEvent extends XEvent
{
    /* not set when built from FocusInOutData */
    @Nullable private final Window event;
    @NotNull private final XID windowXID;
    @NotNull private final NotifyMode mode;
    @NotNull private final EnterLeaveDetail elDetail;


    public FocusEvent(EventCode type, @NotNull FocusInOutData data)
    {
        // Only an XID is known on this path, so the Window is null and getEventWindow must not be
        // called on such an event.
        this(type, (short) data.mode.ordinal(), data.eventID, null, data.mode, data.elDetail);
    }

    public FocusEvent(EventCode type, @NotNull EnterLeaveDetail detail, @NotNull Window window, NotifyMode mode)
    {
        // The XID is read from the given window, so windowXID and event always name the same
        // window on this path.
        this(type, (short) detail.ordinal(), window.getXID(), window, mode, detail);
    }

    private FocusEvent(EventCode type, /*unsigned*/ short detail, @NotNull XID windowXID, @Nullable Window window, @NotNull NotifyMode mode, @NotNull EnterLeaveDetail elDetail)
    {
        super(type, detail);
        this.windowXID = windowXID;
        this.event = window;
        this.mode = mode;
        this.elDetail = elDetail;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        FocusEvent that = (FocusEvent) o;

        if (elDetail != that.elDetail)
            return false;
        if (mode != that.mode)
            return false;
        if (!windowXID.equals(that.windowXID))
            return false;
        //noinspection SimplifiableIfStatement
        if (event != null ? !event.equals(that.event) : that.event != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (event != null ? event.hashCode() : 0);
        result = 31 * result + windowXID.hashCode();
        result = 31 * result + mode.hashCode();
        result = 31 * result + elDetail.hashCode();
        return result;
    }


    @NotNull public Window getEventWindow()
    {
        // Precondition: the event was built with a Window; the assert is the only guard.
        assert event != null;
        return event;
    }

    @NotNull protected RawWINDOW getRawEventWindow()
    {
        return new RawWINDOW(windowXID.value());
    }

    protected int getRawFocusDetail()
    {
        return elDetail.ordinal();
    }

    protected int getRawMode()
    {
        return mode.ordinal();
    }


    protected RawTIMESTAMP getRawTime()
    {
        // The timestamp is the server's current time, reached through the window, or 0 when no
        // window is held.
        return new RawTIMESTAMP(event == null ? 0 : event.getServer().getGlobals().getCurrentTime().getTimestamp());
    }


    protected RawXInput2BaseEnterLeaveFocus getXI2ELFocusEvent(XInput2EventCode xi2EventCode, @NotNull DeviceInt device)
    {
        // The pointer and keyboard are looked up from the device's input info. Buttons come from
        // the pointer and the modifier state from the keyboard.
        final DeviceInt pDev = device.getInputInfo().getPointer();
        final DeviceInt kbd  = device.getInputInfo().getKeyboard();
        final RawSETofNUMBER_MASK buttonMask = XInput2QueryPointerRequest.getButtonMask(pDev.getButton(), null);


        // Root coordinates come from the sprite's physical hot spot. Same-screen is true only when
        // a window is held and it is on the hot spot's screen.
        final HotSpot hotSpot = device.getServerSprite().getHotPhys();
        final int rootX = hotSpot.getX();
        final int rootY = hotSpot.getY();
        final boolean sameScreen = event != null && event.getScreen() == hotSpot.getScreen();

        final int buttonsLen = buttonMask.pMaskLen;

        int size = 72;

        size += buttonsLen * 4;
        size += XByteBuffer.pad(buttonsLen * 4);

        // For example, two mask units with no padding give 80 bytes, so length is (80-32+3)/4 = 12
        // four-byte units past the first 32.
        final int length = (size - 32 + 3) / 4;

        // Root is the window's root, or 0 without a Window, and child and focus are sent as 0.
        // Event coordinates subtract the window's x and y from the hot spot: a hot spot at 300,200
        // and a window at 100,50 give 200,150.
        return new RawXInput2BaseEnterLeaveFocus(0,
                isSendEvent(), 0,
                OpCode.XINPUT.asByte(),
                length,
                xi2EventCode.ordinal(),
                new RawDEVICE_ID(device.getIntegerID()),
                getRawTime(),
                new RawDEVICE_ID(device.getIntegerID()),
                mode.ordinal(),
                elDetail.ordinal(),
                new RawWINDOW(event == null ? 0 : event.getRootWindow().getXID().value()),
                new RawWINDOW(windowXID.value()),
                new RawWINDOW(0),
                RawFP1616.build(rootX),
                RawFP1616.build(rootY),
                RawFP1616.build(rootX - (event == null ? 0 : event.getX())),
                RawFP1616.build(rootY - (event == null ? 0 : event.getY())),
                sameScreen ? 1 : 0,
                0,
                buttonsLen,
                XInput2QueryPointerRequest.getModifierInfo(kbd.getKey().getState(), null),
                XInput2QueryPointerRequest.getGroupInfo(null),
                buttonMask)
        {
            // Reports whatever XInput2 code the caller passed, so one builder serves any focus
            // code.
            @Override
            @NotNull public Enum getXgeEventCode()
            {
                return xi2EventCode;
            }
        };
    }


}
