/*
 * Six rotation and reflection flags used to decode RawROTATION bit sets.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

public enum RotationType {
    Rotate_0,
    Rotate_90,
    Rotate_180,
    Rotate_270,
    Reflect_X,
    Reflect_Y;
}
