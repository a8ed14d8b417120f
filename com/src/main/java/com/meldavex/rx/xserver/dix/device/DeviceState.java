/*
 * Grab and freeze states an input device can be in.
 */
package com.meldavex.rx.xserver.dix.device;

public enum DeviceState {
    NotGrabbed,
    Thawed,
    ThawedBoth,
    FreezeNextEvent,
    FreezeBothNextEvent,
    FrozenNoEvent,
    FrozenWithEvent,
    ThawOthers
}
