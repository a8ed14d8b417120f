/*
 * The two ways to circulate a parent's children.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

public enum CirculateDirection {
    RaiseLowest,
    LowerHighest
}
