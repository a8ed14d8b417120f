/*
 * Touch modes; Unused fills ordinal 0, making XIDirectTouch 1 and XIDependentTouch 2.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

public enum TouchMode {
    Unused, XIDirectTouch, XIDependentTouch
}
