/*
 * Three details with ordinals 0 for Keycodes, 1 for Geometry and 2 for DeviceID.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum XkbNKNDetails {

    Keycodes,
    Geometry,
    DeviceID;

}
