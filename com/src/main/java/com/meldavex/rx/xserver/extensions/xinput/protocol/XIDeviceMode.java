/*
 * Wire values by ordinal: XIAsyncDevice is 0, XIAsyncPair 4 and XIRejectTouch 7, so the order must
 * not change.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

/**
 * The event modes of XI2 AllowEvents. Each ordinal equals the wire value.
 */
public enum XIDeviceMode {
    XIAsyncDevice,
    XISyncDevice,
    XIReplayDevice,
    XIAsyncPairedDevice,
    XIAsyncPair,
    XISyncPair,
    XIAcceptTouch,
    XIRejectTouch,
}
