/*
 * Wire values by ordinal: IsXPointer is 0, IsXExtensionDevice 2 and IsXExtensionPointer 4.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

/**
 * The XI 1.x device use reported by ListInputDevices. Each ordinal equals the wire value.
 */
public enum DeviceUse {
    IsXPointer,
    IsXKeyboard,
    IsXExtensionDevice,
    IsXExtensionKeyboard,
    IsXExtensionPointer,
}
