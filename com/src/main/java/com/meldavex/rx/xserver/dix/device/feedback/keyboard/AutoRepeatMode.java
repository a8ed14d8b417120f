package com.meldavex.rx.xserver.dix.device.feedback.keyboard;

/**
 * Possible auto-repeat behavior for the device
 */
public enum AutoRepeatMode {
    /**
     * Three modes, unlike LedMode's two. A switch over this enum must handle Default.
     */
    Off,     // No keys will autorepeat, regardless of the per-key settings
    On,      // All keys that are flagged as auto repeating also autorepeat
    Default  // the per-key settings determine which keys autorepeat
}
