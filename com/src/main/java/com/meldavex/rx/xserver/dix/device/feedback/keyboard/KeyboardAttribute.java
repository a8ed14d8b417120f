/*
 * Names the keyboard control settings, one constant per adjustable attribute.
 */
package com.meldavex.rx.xserver.dix.device.feedback.keyboard;

public enum KeyboardAttribute {
    KeyClickPercent,
    BellPercent,
    BellPitch,
    BellDuration,
    Led,
    LedMode,
    Key,
    AutoRepeatMode
}
