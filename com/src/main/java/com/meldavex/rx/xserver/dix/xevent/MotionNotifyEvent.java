/*
 * Represents pointer motion, encoded as a core MotionNotify or as an XInput2 Motion event, with
 * the common key/button/pointer fields held in KeyButtonPointerEvent. It also holds a mutable set
 * of pointer motion flags. The set starts as PointerAbsolute alone and can be replaced through the
 * setter. It takes part in equals and hashCode, but neither encoder writes it. Instances are built
 * from a detail and root window, or from a server plus send-event data.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.PointerMotionType;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawMotionNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseDeviceEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2MotionEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.KeyButtonPointerData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MotionNotifyEvent extends KeyButtonPointerEvent {

    /**
     * Each instance starts with its own new set, so two events share a flag set only if a caller
     * passes the same set to setPointerFlags.
     */
    @NotNull
    private EnumSet<PointerMotionType> pointerFlags = EnumSet.of(PointerMotionType.PointerAbsolute);

    public MotionNotifyEvent(final short detail, @NotNull final Window root) {
        super(EventCode.MotionNotify, detail, root);
    }

    public MotionNotifyEvent(@NotNull final XServer server, final short detail, @NotNull final KeyButtonPointerData data) {
        super(server, EventCode.MotionNotify, detail, data);
    }

    @Override
    public IRawEvent getXI2RawEvent(final int targetClientIndex, final long sequenceNumber, @NotNull final DeviceInt pointer) {
        // Fields are copied one by one from the generic XI2 device event that was built with the
        // Motion code for the given pointer.
        RawXInput2BaseDeviceEvent event = getXI2DeviceEvent(XInput2EventCode.Motion, pointer);
        return new RawXInput2MotionEvent(targetClientIndex, isSendEvent(), sequenceNumber,
                event.extension, event.length, event.evType, event.deviceID,
                event.time, event.detail, event.root, event.event, event.child,
                event.rootX, event.rootY, event.eventX, event.eventY,
                event.buttonsLen, event.valuatorsLen, event.sourceID, event.flags,
                event.mods, event.group,
                event.buttons, event.valuators, event.axisValues);
    }

    @Override
    @NotNull
    public IRawEvent getRawEvent(final int targetClientIndex, final long seqNo) {
        // Same screen goes out as 1 when true and 0 otherwise; the pointer flags are not part of
        // this encoding.
        return new RawMotionNotifyEvent(targetClientIndex, isSendEvent(), seqNo, getDetail(),
                                        getRawTime(), getRawRoot(),
                                        getRawData(), isSameScreen() ? 1 : 0);
    }

    @NotNull
    public EnumSet<PointerMotionType> getPointerFlags() {
        // Returns the live set, so changing it through this reference also changes this event's
        // equality and hash.
        return pointerFlags;
    }

    public void setPointerFlags(@NotNull final EnumSet<PointerMotionType> flags) {
        // Stores the caller's set itself, so a later change the caller makes to that set also
        // alters this event.
        pointerFlags = flags;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final MotionNotifyEvent that = (MotionNotifyEvent) o;

        // Two motions with equal base fields but different flag sets are unequal.
        return pointerFlags.equals(that.pointerFlags);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pointerFlags.hashCode();
        return result;
    }

}
