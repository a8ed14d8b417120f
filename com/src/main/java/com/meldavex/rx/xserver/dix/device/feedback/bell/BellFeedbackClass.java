/*
 * Abstract bell feedback of the Bell type. Subclasses implement bellProc to sound a bell, and
 * initBellFeedbackClassDeviceStruct passes a new BellCtrl with id 0 to ctrlProc, then registers
 * this structure with its device.
 */
package com.meldavex.rx.xserver.dix.device.feedback.bell;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.ControlStructure;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructure;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructureType;

@SuppressWarnings("SerializableHasSerializationMethods")
public abstract class BellFeedbackClass extends FeedbackStructure {

	public BellFeedbackClass(DeviceInt device) {
		super(FeedbackStructureType.Bell, device);
	}

	public abstract void bellProc(int percent, DeviceInt device, ControlStructure ctrl, int feedbackId);

	/**
	 * Initializes a BellFeedbackClass for a device.
	 */
	public void initBellFeedbackClassDeviceStruct() {
		// ctrlProc is given the control before the structure is registered.
		ctrlProc(new BellCtrl(0, device));
		device.addFeedbackStructure(this);
	}
}
