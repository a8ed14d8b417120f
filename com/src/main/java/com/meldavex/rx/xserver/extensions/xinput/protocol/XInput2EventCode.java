/*
 * Enumerates the XI2 event types, each with its wire number as its ordinal. Shared unmodifiable
 * sets group the raw and touch types, and two methods convert core event codes to XI2 types.
 * getXI2Type indexes values() by the core event's ordinal, so it depends on both enums keeping
 * their numbering.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XI2 event types (XI 2.2), sent as the event type of a generic event and used as bit numbers
 * of XI2 event masks. Each ordinal equals the wire number: KeyPress is 2 and RawTouchEnd 24.
 */
public enum XInput2EventCode {
    /**
     * Number 0 is no event; its mask bit must not be set.
     */
    Reserved,
    DeviceChanged,
    KeyPress, // 2
    KeyRelease,
    ButtonPress,
    ButtonRelease,
    Motion,
    Enter,
    Leave,
    FocusIn,
    FocusOut, // 10
    HierarchyChanged,
    PropertyEvent,
    RawKeyPress,
    RawKeyRelease,
    RawButtonPress,
    RawButtonRelease,
    RawMotion,
    TouchBegin, // 18
    TouchUpdate,
    TouchEnd,
    TouchOwnership,
    RawTouchBegin,
    RawTouchUpdate,
    RawTouchEnd; // 24

    // Shared sets are unmodifiable; callers wanting a mutable set copy them first.
    @NotNull public static final Set<XInput2EventCode> NO_EVENT_MASK = Collections.unmodifiableSet(EnumSet.noneOf(XInput2EventCode.class));
    /**
     * Holds all eight raw types, from RawKeyPress (13) to RawTouchEnd (24).
     */
    @NotNull public static final Set<XInput2EventCode> RAW_EVENTS = Collections.unmodifiableSet(EnumSet.of(RawKeyPress, RawKeyRelease, RawButtonPress, RawButtonRelease, RawMotion, RawTouchBegin, RawTouchUpdate, RawTouchEnd));
    /**
     * Holds only the touch begin, update and end types; TouchOwnership (21) and the raw touch
     * types are not in it.
     */
    @NotNull public static final Set<XInput2EventCode> TOUCH_EVENTS = Collections.unmodifiableSet(EnumSet.of(TouchBegin, TouchUpdate, TouchEnd));

    /**
     * The XI2 raw event type of a core key, button or motion event; null for any other event.
     */
    @Nullable
    public static XInput2EventCode getXI2RawType(@NotNull EventCode type) {
        // Only the five core device events have raw counterparts. Crossing and focus events yield
        // null, and raw touch types never come from this method.
        switch (type) {
            case KeyPress: return RawKeyPress;
            case KeyRelease: return RawKeyRelease;
            case ButtonPress: return RawButtonPress;
            case ButtonRelease: return RawButtonRelease;
            case MotionNotify: return RawMotion;
            default: return null;
        }
    }

    /**
     * The XI2 type of a core device, crossing or focus event. The core numbers KeyPress (2) to
     * FocusOut (10) equal their XI2 numbers; any other core event has no XI2 type and yields null.
     */
    @Nullable
    public static XInput2EventCode getXI2Type(@NotNull EventCode type) {
        int ordinal = type.ordinal();
        // The range test keeps values() from being indexed with an unrelated core ordinal. Core
        // ButtonPress, ordinal 4, maps to values()[4], the XI2 ButtonPress, while any ordinal
        // below 2 or above 10 yields null.
        if (ordinal >= KeyPress.ordinal() && ordinal <= FocusOut.ordinal()) {
            return values()[ordinal];
        }
        return null;
    }
}
