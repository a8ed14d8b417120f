/*
 * Class ids by ordinal: KeyClass is 0, FocusClass 5 and OtherClass 6, so the order must not
 * change.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

/**
 * Class ids of input classes, device classes and feedback classes as they travel on the wire.
 * Each ordinal equals the class id.
 */
public enum CLASSID {
    KeyClass,
    ButtonClass,
    ValuatorClass,
    FeedbackClass,
    ProximityClass,
    FocusClass,
    OtherClass,
}
