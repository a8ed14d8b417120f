/*
 * Gives a device its pointer feedback: the init method hands a fresh PtrCtrl with id 0 to
 * ctrlProc, then registers this structure through the device's addFeedbackStructure.
 */
package com.meldavex.rx.xserver.dix.device.feedback.pointer;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructure;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructureType;

public class PtrFeedbackClass extends FeedbackStructure {

    public PtrFeedbackClass(DeviceInt dev) {
        super(FeedbackStructureType.Pointer, dev);
    }

    public void initPtrFeedbackClassDeviceStruct() {
        PtrCtrl ctrl = new PtrCtrl(0, device);
        ctrlProc(ctrl);
        device.addFeedbackStructure(this);
    }
}
