/*
 * Accumulates an event mask by OR-ing one fixed bit per event kind into a single int field. Bits
 * come either from one chained setter per kind or from setEvents, which maps each element of an
 * enum set to the matching setter. The result is read raw through build, or wrapped as a
 * pointer-event set through buildPointerEvents after a range check. Bits are only ever added, so
 * setter order doesn't matter and repeating a call changes nothing; starting from an empty set
 * needs a fresh instance.
 */
package com.meldavex.rx.xclients.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.Set;

public class SETofEVENTBuilder {
    /**
     * Running union of the selected event bits. It starts at 0, the empty set, and no method
     * clears a bit, so it only grows over the builder's life.
     */
    private int mask;
    /**
     * Each constant is a single distinct bit, from bit 0 for KeyPress up to bit 24 for
     * OwnerGrabButton, so any combination ORs together without overlap; for example KeyPress plus
     * Exposure gives 0x1 | 0x8000 = 0x8001.
     */
    private static final int KEY_PRESS_MASK = 1 << 0;
    private static final int KEY_RELEASE_MASK = 1 << 1;
    private static final int BUTTON_PRESS_MASK = 1 << 2;
    private static final int BUTTON_RELEASE_MASK = 1 << 3;
    private static final int ENTER_WINDOW_MASK = 1 << 4;
    private static final int LEAVE_WINDOW_MASK = 1 << 5;
    private static final int POINTER_MOTION_MASK = 1 << 6;
    private static final int POINTER_MOTION_HINT_MASK = 1 << 7;
    private static final int BUTTON1_MOTION_MASK = 1 << 8;
    private static final int BUTTON2_MOTION_MASK = 1 << 9;
    private static final int BUTTON3_MOTION_MASK = 1 << 10;
    private static final int BUTTON4_MOTION_MASK = 1 << 11;
    private static final int BUTTON5_MOTION_MASK = 1 << 12;
    /**
     * ButtonMotion has its own bit 13, separate from the per-button bits 8 to 12, and selecting it
     * sets none of those.
     */
    private static final int BUTTON_MOTION_MASK =  1 << 13;
    private static final int KEYMAP_STATE_MASK = 1 << 14;
    private static final int EXPOSURE_MASK = 1 << 15;
    private static final int VISIBILITY_CHANGE_MASK = 1 << 16;
    private static final int STRUCTURE_NOTIFY_MASK = 1 << 17;
    private static final int RESIZE_REDIRECT_MASK = 1 << 18;
    private static final int SUBSTRUCTURE_NOTIFY_MASK = 1 << 19;
    private static final int SUBSTRUCTURE_REDIRECT_MASK = 1 << 20;
    private static final int FOCUS_CHANGE_MASK = 1 << 21;
    private static final int PROPERTY_CHANGE_MASK = 1 << 22;
    private static final int COLORMAP_CHANGE_MASK = 1 << 23;
    private static final int OWNER_GRAB_BUTTON_MASK = 1 << 24;

    public SETofEVENTBuilder() {
        mask = 0;
    }

    /**
     * Returns the current mask with no validation, so any of bits 0 to 24 may be present. The
     * builder stays usable, and later setters keep adding to the same value.
     */
    public int build() {
        return mask;
    }

    /**
     * The test accepts only bits 2 through 14, which is the span 0x7FFC covers, from ButtonPress
     * at 0x4 up to KeymapState at 0x4000. For example, setButtonPress().setPointerMotion() gives
     * 0x44, which passes; adding setKeyPress sets bit 0, so 0x45 & ~0x7FFC is 1 and the call
     * throws IllegalArgumentException. A mask of 0 passes and is wrapped as is.
     */
    public RawSETofPOINTER_EVENT buildPointerEvents() {
        // Only ButtonPress through KeymapState are valid pointer events
        if ((mask & ~0x7FFC) != 0)
            throw new IllegalArgumentException("Some mask bits are set that are invalid for SETofPOINTER_EVENT");
        return new RawSETofPOINTER_EVENT(mask);
    }

    /**
     * Every setter ORs in its own bit and returns this so calls chain; new
     * SETofEVENTBuilder().setKeyPress().setKeyRelease().build() returns 0x3.
     */
    public SETofEVENTBuilder setKeyPress() {
        mask |= KEY_PRESS_MASK;
        return this;
    }

    public SETofEVENTBuilder setKeyRelease() {
        mask |= KEY_RELEASE_MASK;
        return this;
    }

    public SETofEVENTBuilder setButtonPress() {
        mask |= BUTTON_PRESS_MASK;
        return this;
    }

    public SETofEVENTBuilder setButtonRelease() {
        mask |= BUTTON_RELEASE_MASK;
        return this;
    }

    public SETofEVENTBuilder setEnterWindow() {
        mask |= ENTER_WINDOW_MASK;
        return this;
    }

    public SETofEVENTBuilder setLeaveWindow() {
        mask |= LEAVE_WINDOW_MASK;
        return this;
    }

    public SETofEVENTBuilder setPointerMotion() {
        mask |= POINTER_MOTION_MASK;
        return this;
    }

    public SETofEVENTBuilder setPointerMotionHint() {
        mask |= POINTER_MOTION_HINT_MASK;
        return this;
    }

    public SETofEVENTBuilder setButton1Motion() {
        mask |= BUTTON1_MOTION_MASK;
        return this;
    }

    public SETofEVENTBuilder setButton2Motion() {
        mask |= BUTTON2_MOTION_MASK;
        return this;
    }

    public SETofEVENTBuilder setButton3Motion() {
        mask |= BUTTON3_MOTION_MASK;
        return this;
    }

    public SETofEVENTBuilder setButton4Motion() {
        mask |= BUTTON4_MOTION_MASK;
        return this;
    }

    public SETofEVENTBuilder setButton5Motion() {
        mask |= BUTTON5_MOTION_MASK;
        return this;
    }

    public SETofEVENTBuilder setButtonMotion() {
        mask |= BUTTON_MOTION_MASK;
        return this;
    }

    public SETofEVENTBuilder setKeymapState() {
        mask |= KEYMAP_STATE_MASK;
        return this;
    }

    public SETofEVENTBuilder setExposure() {
        mask |= EXPOSURE_MASK;
        return this;
    }

    public SETofEVENTBuilder setVisibilityChange() {
        mask |= VISIBILITY_CHANGE_MASK;
        return this;
    }

    public SETofEVENTBuilder setStructureNotify() {
        mask |= STRUCTURE_NOTIFY_MASK;
        return this;
    }

    public SETofEVENTBuilder setResizeRedirect() {
        mask |= RESIZE_REDIRECT_MASK;
        return this;
    }

    public SETofEVENTBuilder setSubstructureNotify() {
        mask |= SUBSTRUCTURE_NOTIFY_MASK;
        return this;
    }

    public SETofEVENTBuilder setSubstructureRedirect() {
        mask |= SUBSTRUCTURE_REDIRECT_MASK;
        return this;
    }

    public SETofEVENTBuilder setFocusChange() {
        mask |= FOCUS_CHANGE_MASK;
        return this;
    }

    public SETofEVENTBuilder setPropertyChange() {
        mask |= PROPERTY_CHANGE_MASK;
        return this;
    }

    public SETofEVENTBuilder setColormapChange() {
        mask |= COLORMAP_CHANGE_MASK;
        return this;
    }

    public SETofEVENTBuilder setOwnerGrabButton() {
        mask |= OWNER_GRAB_BUTTON_MASK;
        return this;
    }

    /**
     * Adds each event's bit to whatever is already in the mask, so it combines freely with the
     * single setters before or after. An empty set leaves the mask unchanged, and a null set makes
     * the for-each loop throw NullPointerException.
     */
    public SETofEVENTBuilder setEvents(Set<Event> eventSet) {
        for (Event e : eventSet) {
            // Switching on a null element throws NullPointerException. Any Event constant without
            // a case here matches nothing and leaves the mask untouched.
            switch (e) {
                case KeyPress:
                    setKeyPress();
                    break;
                case KeyRelease:
                    setKeyRelease();
                    break;
                case ButtonPress:
                    setButtonPress();
                    break;
                case ButtonRelease:
                    setButtonRelease();
                    break;
                case EnterWindow:
                    setEnterWindow();
                    break;
                case LeaveWindow:
                    setLeaveWindow();
                    break;
                case PointerMotion:
                    setPointerMotion();
                    break;
                case PointerMotionHint:
                    setPointerMotionHint();
                    break;
                case Button1Motion:
                    setButton1Motion();
                    break;
                case Button2Motion:
                    setButton2Motion();
                    break;
                case Button3Motion:
                    setButton3Motion();
                    break;
                case Button4Motion:
                    setButton4Motion();
                    break;
                case Button5Motion:
                    setButton5Motion();
                    break;
                case ButtonMotion:
                    setButtonMotion();
                    break;
                case KeymapState:
                    setKeymapState();
                    break;
                case Exposure:
                    setExposure();
                    break;
                case VisibilityChange:
                    setVisibilityChange();
                    break;
                case StructureNotify:
                    setStructureNotify();
                    break;
                case ResizeRedirect:
                    setResizeRedirect();
                    break;
                case SubstructureNotify:
                    setSubstructureNotify();
                    break;
                case SubstructureRedirect:
                    setSubstructureRedirect();
                    break;
                case FocusChange:
                    setFocusChange();
                    break;
                case PropertyChange:
                    setPropertyChange();
                    break;
                case ColormapChange:
                    setColormapChange();
                    break;
                case OwnerGrabButton:
                    setOwnerGrabButton();
                    break;
            }
        }

        return this;
    }
}
