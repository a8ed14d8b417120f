/*
 * Gives a device its LED feedback: the init method hands a fresh LedCtrl with id 0 to ctrlProc,
 * then registers this structure through the device's addFeedbackStructure.
 */
package com.meldavex.rx.xserver.dix.device.feedback.led;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructure;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructureType;

public class LedFeedbackClass extends FeedbackStructure {

    public LedFeedbackClass(DeviceInt dev) {
        super(FeedbackStructureType.LED, dev);
    }

    public void initLedFeedbackClassDeviceStruct() {
        LedCtrl fctrl = new LedCtrl(0, device);
        ctrlProc(fctrl);
        device.addFeedbackStructure(this);
    }
}
