/*
 * Lists keyboard controls whose declaration order fixes each ordinal, from RepeatKeys at 0 to
 * ControlsEnabled at 31.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum XkbControls {
    RepeatKeys,
    SlowKeys,
    BounceKeys,
    StickyKeys,
    MouseKeys,
    MouseKeysAccel,
    AccessXKeys,
    AccessXTimeout,
    AccessXFeedback,
    AudibleBell,
    Overlay1,
    Overlay2,
    IgnoreGroupLock,
    /**
     * UNUSED13 to UNUSED26 fill ordinals 13 through 26, keeping GroupsWrap at 27 and PerKeyRepeat
     * at 30.
     */
    UNUSED13, UNUSED14, UNUSED15, UNUSED16, UNUSED17, UNUSED18, UNUSED19, UNUSED20, UNUSED21, UNUSED22, UNUSED23, UNUSED24, UNUSED25, UNUSED26,
    GroupsWrap,
    InternalMods,
    IgnoreLockMods,
    PerKeyRepeat,
    /**
     * Generate XkbControlsNotify events
     */
    ControlsEnabled,
}
