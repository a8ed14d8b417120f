/*
 * Device lifecycle commands: initialise, switch on, switch off and close.
 */
package com.meldavex.rx.xserver.dix.device;

public enum  DeviceControl {

    DeviceInit,
    DeviceOn,
    DeviceOff,
    DeviceClose

}
