/*
 * Immutable value describing one XKEYBOARD event: a header made of type, time and device id, plus
 * twelve nullable body slots. debugEventDetail names the type through the minor-code enumeration.
 * debugEventData prints the header and then every non-null body in slot order. equals and hashCode
 * cover the header and every slot in order, so which slot holds a body is part of the event's
 * identity.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XKEYBOARD event. Its detail byte holds the XKEYBOARD event type ({@link XkbMinorEventCode}
 * ordinal); after the time and the device come 23 bytes whose layout depends on that type. Only
 * the body that matches xkbType is set, the others are null.
 */
@EventProtocol(EventCode.XKB_Event)
public class RawXkbEvent extends RawEventWithSequence {
    /**
     * Returned by getDetail and printed through XkbMinorEventCode.
     */
    @DETAIL
    public final int xkbType;

    /**
     * Required non-null, because equals, hashCode and debugEventData all call its methods
     * directly.
     */
    @NotNull
    public final RawTIMESTAMP time;

    /**
     * A CARD8 value held in an int and compared as given.
     */
    @CARD8
    public final int deviceID;

    @Nullable
    public final RawXkbNewKeyboardNotifyEvent newKeyboardNotifyEvent;

    @Nullable
    public final RawXkbMapNotifyEvent xkbMapNotifyEvent;

    @Nullable
    public final RawXkbStateNotifyEvent xkbStateNotifyEvent;

    @Nullable
    public final RawXkbControlsNotifyEvent xkbControlsNotifyEvent;

    /**
     * This slot and the next share a type. Only the slot tells an indicator-state body from an
     * indicator-map body, and equals and hashCode keep the two slots apart.
     */
    @Nullable
    public final RawXkbIndicatorNotifyEvent xkbIndicatorStateNotifyEvent;

    @Nullable
    public final RawXkbIndicatorNotifyEvent xkbIndicatorMapNotifyEvent;

    @Nullable
    public final RawXkbNamesNotifyEvent xkbNamesNotifyEvent;

    @Nullable
    public final RawXkbCompatMapNotifyEvent xkbCompatMapNotifyEvent;

    @Nullable
    public final RawXkbBellNotifyEvent xkbBellNotifyEvent;

    @Nullable
    public final RawXkbActionMessageEvent xkbActionMessageEvent;

    @Nullable
    public final RawXkbAccessXNotifyEvent xkbAccessXNotifyEvent;

    @Nullable
    public final RawXkbExtensionDeviceNotifyEvent xkbExtensionDeviceNotifyEvent;

    /**
     * Stores every argument as given. It does not check that exactly one body is set or that the
     * body matches xkbType, so callers must keep the one-body rule.
     */
    public RawXkbEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int xkbType, @NotNull RawTIMESTAMP time, int deviceID,
                       @Nullable RawXkbNewKeyboardNotifyEvent newKeyboardNotifyEvent,
                       @Nullable RawXkbMapNotifyEvent xkbMapNotifyEvent,
                       @Nullable RawXkbStateNotifyEvent xkbStateNotifyEvent,
                       @Nullable RawXkbControlsNotifyEvent xkbControlsNotifyEvent,
                       @Nullable RawXkbIndicatorNotifyEvent xkbIndicatorStateNotifyEvent,
                       @Nullable RawXkbIndicatorNotifyEvent xkbIndicatorMapNotifyEvent,
                       @Nullable RawXkbNamesNotifyEvent xkbNamesNotifyEvent,
                       @Nullable RawXkbCompatMapNotifyEvent xkbCompatMapNotifyEvent,
                       @Nullable RawXkbBellNotifyEvent xkbBellNotifyEvent,
                       @Nullable RawXkbActionMessageEvent xkbActionMessageEvent,
                       @Nullable RawXkbAccessXNotifyEvent xkbAccessXNotifyEvent,
                       @Nullable RawXkbExtensionDeviceNotifyEvent xkbExtensionDeviceNotifyEvent) {
        super(clientIndex, EventCode.XKB_Event, sendEvent, sequenceNumber);
        this.xkbType = xkbType;
        this.time = time;
        this.deviceID = deviceID;
        this.newKeyboardNotifyEvent = newKeyboardNotifyEvent;
        this.xkbMapNotifyEvent = xkbMapNotifyEvent;
        this.xkbStateNotifyEvent = xkbStateNotifyEvent;
        this.xkbControlsNotifyEvent = xkbControlsNotifyEvent;
        this.xkbIndicatorStateNotifyEvent = xkbIndicatorStateNotifyEvent;
        this.xkbIndicatorMapNotifyEvent = xkbIndicatorMapNotifyEvent;
        this.xkbNamesNotifyEvent = xkbNamesNotifyEvent;
        this.xkbCompatMapNotifyEvent = xkbCompatMapNotifyEvent;
        this.xkbBellNotifyEvent = xkbBellNotifyEvent;
        this.xkbActionMessageEvent = xkbActionMessageEvent;
        this.xkbAccessXNotifyEvent = xkbAccessXNotifyEvent;
        this.xkbExtensionDeviceNotifyEvent = xkbExtensionDeviceNotifyEvent;
    }

    @Override
    public int getDetail() {
        return xkbType;
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        // Prints the type as the matching XkbMinorEventCode constant.
        t.enumeration("xkb-type", xkbType, XkbMinorEventCode.class);
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        time.debugString(t, "time");
        t.decimal("device-id", deviceID);
        // Bodies are printed without a heading of their own, so the type line from
        // debugEventDetail is what tells a reader which layout follows. If more than one body were
        // set, each would print in this fixed order.
        if (newKeyboardNotifyEvent != null) newKeyboardNotifyEvent.debugString(t);
        if (xkbMapNotifyEvent != null) xkbMapNotifyEvent.debugString(t);
        if (xkbStateNotifyEvent != null) xkbStateNotifyEvent.debugString(t);
        if (xkbControlsNotifyEvent != null) xkbControlsNotifyEvent.debugString(t);
        if (xkbIndicatorStateNotifyEvent != null) xkbIndicatorStateNotifyEvent.debugString(t);
        if (xkbIndicatorMapNotifyEvent != null) xkbIndicatorMapNotifyEvent.debugString(t);
        if (xkbNamesNotifyEvent != null) xkbNamesNotifyEvent.debugString(t);
        if (xkbCompatMapNotifyEvent != null) xkbCompatMapNotifyEvent.debugString(t);
        if (xkbBellNotifyEvent != null) xkbBellNotifyEvent.debugString(t);
        if (xkbActionMessageEvent != null) xkbActionMessageEvent.debugString(t);
        if (xkbAccessXNotifyEvent != null) xkbAccessXNotifyEvent.debugString(t);
        if (xkbExtensionDeviceNotifyEvent != null) xkbExtensionDeviceNotifyEvent.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbEvent that = (RawXkbEvent) o;

        // The primitive header fields are compared first, then time, then each slot null-safely.
        // Two events with every slot null match on the header and base state alone.
        return xkbType == that.xkbType
                && deviceID == that.deviceID
                && time.equals(that.time)
                && Objects.equals(newKeyboardNotifyEvent, that.newKeyboardNotifyEvent)
                && Objects.equals(xkbMapNotifyEvent, that.xkbMapNotifyEvent)
                && Objects.equals(xkbStateNotifyEvent, that.xkbStateNotifyEvent)
                && Objects.equals(xkbControlsNotifyEvent, that.xkbControlsNotifyEvent)
                && Objects.equals(xkbIndicatorStateNotifyEvent, that.xkbIndicatorStateNotifyEvent)
                && Objects.equals(xkbIndicatorMapNotifyEvent, that.xkbIndicatorMapNotifyEvent)
                && Objects.equals(xkbNamesNotifyEvent, that.xkbNamesNotifyEvent)
                && Objects.equals(xkbCompatMapNotifyEvent, that.xkbCompatMapNotifyEvent)
                && Objects.equals(xkbBellNotifyEvent, that.xkbBellNotifyEvent)
                && Objects.equals(xkbActionMessageEvent, that.xkbActionMessageEvent)
                && Objects.equals(xkbAccessXNotifyEvent, that.xkbAccessXNotifyEvent)
                && Objects.equals(xkbExtensionDeviceNotifyEvent, that.xkbExtensionDeviceNotifyEvent);
    }

    @Override
    public int hashCode() {
        // A null slot still takes its multiply-by-31 step and adds 0, so position matters. A body
        // with hash b adds b·31^7 from the indicator-state slot but b·31^6 from the indicator-map
        // slot.
        int result = super.hashCode();
        result = 31 * result + xkbType;
        result = 31 * result + time.hashCode();
        result = 31 * result + deviceID;
        result = 31 * result + Objects.hashCode(newKeyboardNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbMapNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbStateNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbControlsNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbIndicatorStateNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbIndicatorMapNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbNamesNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbCompatMapNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbBellNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbActionMessageEvent);
        result = 31 * result + Objects.hashCode(xkbAccessXNotifyEvent);
        result = 31 * result + Objects.hashCode(xkbExtensionDeviceNotifyEvent);
        return result;
    }
}
