/*
 * Shared state and encoding for pointer enter and leave events: a crossing detail, notify mode and
 * focus flag on top of the pointer data held by the base class. It is built either from send-event
 * data, which also fills the base pointer data, or from a detail, root window, mode and focus
 * flag. Subclasses encode the core event with getRawMode and getRawSameScreenAndFocus, or an
 * XInput2 event by copying fields out of getXI2ELFocusEvent. Only the mode can change after
 * construction.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseEnterLeaveFocus;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.EnterLeaveNotifyData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Base class for Enter & Leave events */
public abstract class EnterLeaveEvent extends KeyButtonPointerEvent
{
    @NotNull private final EnterLeaveDetail elDetail;
    @NotNull private NotifyMode mode;
    private final boolean focus;

    public EnterLeaveEvent(XServer server, EventCode type, EnterLeaveNotifyData eventData)
    {
        // The detail's ordinal becomes the base detail code, so reordering EnterLeaveDetail
        // changes what is sent.
        super(server, type, (short) eventData.elDetail.ordinal(), eventData);
        this.elDetail = eventData.elDetail;
        this.mode = eventData.mode;
        this.focus = eventData.focus;
    }

    public EnterLeaveEvent(EventCode type, @NotNull EnterLeaveDetail detail, Window root, @NotNull NotifyMode mode, boolean focus)
    {
        super(type, (short) detail.ordinal(), root);
        this.elDetail = detail;
        this.mode = mode;
        this.focus = focus;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        EnterLeaveEvent that = (EnterLeaveEvent) o;

        // Enum fields are compared by identity, which is exact because each constant is a single
        // instance.
        return focus == that.focus && elDetail == that.elDetail && mode == that.mode;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + elDetail.hashCode();
        result = 31 * result + mode.hashCode();
        result = 31 * result + (focus ? 1 : 0);
        return result;
    }


    protected int getRawMode()
    {
        return mode.ordinal();
    }

    protected int getRawSameScreenAndFocus()
    {
        // Packs two flags into one value, with focus in bit 0 and same-screen in bit 1. Focus on
        // the same screen gives 3, and same screen without focus gives 2.
        return (focus ? 1 : 0) + (data.isSameScreen() ? 2 : 0);
    }

    public void setForEventWindow(Window pWin, Window pChild)
    {
        super.setForEventWindow(pWin, pChild, false);

        // After the base setup, the child window's XID is stored in the pointer data.
        data.setChildID(XID.xidFor(pChild));
    }


    protected RawXInput2BaseEnterLeaveFocus getXI2ELFocusEvent(XInput2EventCode xi2EventCode, @NotNull DeviceInt device)
    {
        RawSETofNUMBER_MASK buttonMask = getXI2ButtonMask();
        final int buttonsLen = buttonMask.pMaskLen;

        // Size grows by 4 bytes per button-mask unit plus padding, and length counts 4-byte units
        // beyond the first 32 bytes. For example, one unit with no padding gives 76 bytes, and
        // (76-32+3)/4 = 11.
        int size = 72;

        size += buttonsLen * 4;
        size += XByteBuffer.pad(buttonsLen * 4);

        final int length = (size - 32 + 3) / 4;

        // Client index and sequence are left as 0 because subclasses copy the fields into a
        // per-client event. The device ID fills both the device and the source slots, and
        // coordinates are converted to 16.16 fixed point.
        return new RawXInput2BaseEnterLeaveFocus(0, isSendEvent(), 0,
                OpCode.XINPUT.asByte(), length, xi2EventCode.ordinal(),
                new RawDEVICE_ID(device.getIntegerID()),
                getRawTime(), new RawDEVICE_ID(device.getIntegerID()),
                mode.ordinal(), elDetail.ordinal(), getRawRoot(),
                getRawData().event, getRawData().child,
                RawFP1616.build(getRawData().rootX), RawFP1616.build(getRawData().rootY),
                RawFP1616.build(getRawData().winX), RawFP1616.build(getRawData().winY),
                data.isSameScreen() ? 1 : 0,
                focus ? 1 : 0,
                buttonsLen, getXI2ModifierKeyInfo(),
                getXI2GroupInfo(), buttonMask)
        {
            // Reports whatever XInput2 code the caller passed, so one builder serves any such
            // code.
            @Override
            @NotNull public Enum getXgeEventCode()
            {
                return xi2EventCode;
            }
        };
    }


    /**
     * Mode takes part in equals and hashCode, so changing it while the event is a key in a hashed
     * collection makes the event unfindable.
     */
    public void setMode(NotifyMode mode)
    {
        this.mode = mode;
    }

}
