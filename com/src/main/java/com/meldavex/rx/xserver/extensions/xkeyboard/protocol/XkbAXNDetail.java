/*
 * Seven constants in declaration order, SKPress at ordinal 0 through AXKWarning at 6.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum XkbAXNDetail {
    SKPress,
    SKAccept,
    SKReject,
    SKRelease,
    BKAccept,
    BKReject,
    AXKWarning,
}
