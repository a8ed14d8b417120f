/*
 * Input device class carrying only the proximity class tag; it adds no state.
 */
package com.meldavex.rx.xserver.dix.device.deviceclass;

import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceClass;

public class ProximityClass extends InputDeviceClass {
    
    public ProximityClass() {
        super(DeviceClass.PROXIMITY_CLASS);
    }
}
