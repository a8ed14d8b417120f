/*
 * Wire class ids by ordinal, continuing past the three XI2 classes: FEEDBACK_CLASS is 3,
 * PROXIMITY_CLASS 4, FOCUS_CLASS 5 and OTHER_CLASS 6.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

/**
 * The XI input classes of a device. Each ordinal equals the class id sent on the wire: KEY_CLASS
 * is 0, BUTTON_CLASS 1 and VALUATOR_CLASS 2 (the same numbers as the XI2 device classes).
 */
public enum DeviceClass {
    KEY_CLASS,
    BUTTON_CLASS,
    VALUATOR_CLASS,
    FEEDBACK_CLASS,
    PROXIMITY_CLASS,
    FOCUS_CLASS,
    OTHER_CLASS,
}
