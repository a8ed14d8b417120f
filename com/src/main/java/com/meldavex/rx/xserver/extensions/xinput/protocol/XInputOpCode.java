/*
 * Lists the XInput minor opcodes so that a request's opcode number indexes straight into values().
 * The XI 1.x requests run from 1 to 39 (XInputGetDeviceProperty), and the XI2 requests start at
 * 40.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

/**
 * The minor opcodes of the XInput extension (XI 1.x requests and the XI2 requests). Each ordinal
 * equals the opcode number sent on the wire, e.g. XInputGetExtensionVersion is 1 and
 * XInput2QueryPointer is 40. Removing or reordering a constant shifts every later opcode; new
 * constants may only be appended.
 */
public enum XInputOpCode {
    /**
     * Placeholder that keeps XInputGetExtensionVersion at 1.
     */
    Unused_0,

    /**
     * Several constants share a line, but each still takes the next ordinal, so XInputOpenDevice
     * is 3 and XInputSetDeviceMode 5.
     */
    XInputGetExtensionVersion, XInputListInputDevices, XInputOpenDevice, XInputCloseDevice,
    XInputSetDeviceMode, XInputSelectExtensionEvent, XInputGetSelectedExtensionEvents,
    XInputChangeDeviceDontPropagateList, XInputGetDeviceDontPropagateList, XInputGetDeviceMotionEvents,
    XInputChangeKeyboardDevice, XInputChangePointerDevice, XInputGrabDevice, XInputUngrabDevice,
    XInputGrabDeviceKey, XInputUngrabDeviceKey, XInputGrabDeviceButton, XInputUngrabDeviceButton,
    XInputAllowDeviceEvents, XInputGetDeviceFocus, XInputSetDeviceFocus, XInputGetFeedbackControl,
    XInputChangeFeedbackControl, XInputGetDeviceKeyMapping, XInputChangeDeviceKeyMapping,
    XInputGetDeviceModifierMapping, XInputSetDeviceModifierMapping, XInputGetDeviceButtonMapping,
    XInputSetDeviceButtonMapping, XInputQueryDeviceState, XInputSendExtensionEvent, XInputDeviceBell,
    XInputSetDeviceValuators, XInputGetDeviceControl, XInputChangeDeviceControl,
    /**
     * XInputListDeviceProperties is 36, and XInputGetDeviceProperty, the last XI 1.x opcode, is
     * 39.
     */
    XInputListDeviceProperties, XInputChangeDeviceProperty, XInputDeleteDeviceProperty,
    XInputGetDeviceProperty,

    // XI2 requests, from 40
    XInput2QueryPointer, XInput2WarpPointer, XInput2ChangeCursor, XInput2ChangeHierarchy,
    /**
     * Counting on from XInput2QueryPointer at 40, XInput2SelectEvents is 46, XInput2QueryVersion
     * 47 and XInput2AllowEvents 53.
     */
    XInput2SetClientPointer, XInput2GetClientPointer, XInput2SelectEvents, XInput2QueryVersion,
    XInput2QueryDevice, XInput2SetFocus, XInput2GetFocus, XInput2GrabDevice, XInput2UngrabDevice,
    XInput2AllowEvents, XInput2PassiveGrabDevice, XInput2PassiveUngrabDevice, XInput2ListProperties,
    XInput2ChangeProperty, XInput2DeleteProperty, XInput2GetProperty, XInput2GetSelectedEvents,
    /**
     * XInput2BarrierReleasePointer, at 61, is the highest opcode listed.
     */
    XInput2BarrierReleasePointer,
}
