package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

/**
 * Pointer and keyboard events have notion of "mode":
 * <ul>
 * <li>Normal: normal events</li>
 * <li>Grab: grab events</li>
 * <li>Ungrab: ungrab events</li>
 * </ul>
 */
public enum NotifyMode {
    Normal, Grab, Ungrab, WhileGrabbed, PassiveGrab, PassiveUngrab;

    /**
     * NotifyHint is the same constant as Grab, so comparisons and ordinals cannot tell them apart.
     */
    public static @NotNull final NotifyMode NotifyHint = Grab;
}
