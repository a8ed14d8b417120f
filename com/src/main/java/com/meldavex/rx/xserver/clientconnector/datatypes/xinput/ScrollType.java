/*
 * Scroll types; Unused takes ordinal 0, so vertical is 1 and horizontal 2.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

public enum ScrollType {
    Unused,
    XIScrollTypeVertical,
    XIScrollTypeHorizontal,
}
