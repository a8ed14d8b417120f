/*
 * Wire values by ordinal: AsyncThisDevice is 0 and SyncAll 5, so the constants must keep this
 * order.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

/**
 * The event modes of XI 1.x AllowDeviceEvents. Each ordinal equals the wire value.
 */
public enum DeviceMode {
    AsyncThisDevice,
    SyncThisDevice,
    ReplayThisDevice,
    AsyncOtherDevices,
    AsyncAll,
    SyncAll,
}
