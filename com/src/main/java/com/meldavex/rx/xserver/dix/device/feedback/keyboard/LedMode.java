package com.meldavex.rx.xserver.dix.device.feedback.keyboard;

/**
 * Possible values for the LED mode on the keyboard device.
 */
public enum LedMode {
    /**
     * Only two values. There is no Default mode, unlike AutoRepeatMode.
     */
    Off, // LED Off
    On,  // LED On
}
