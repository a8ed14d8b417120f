/*
 * Abstract keyboard feedback of the Keyboard type. Subclasses implement bellProc, and
 * initKbdFeedbackClassDeviceStruct passes a new KeybdCtrl with id 0, which starts from the
 * KeybdCtrl defaults, to ctrlProc before registering with the device.
 */
package com.meldavex.rx.xserver.dix.device.feedback.keyboard;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructure;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructureType;

@SuppressWarnings({"SerializableHasSerializationMethods", "SerializableHasSerializationMethods"})
// TODO: make sure that .bell changes as necessary
public abstract class KbdFeedbackClass extends FeedbackStructure {

	public KbdFeedbackClass(DeviceInt device) {
		super(FeedbackStructureType.Keyboard, device);
	}

	public abstract void bellProc(int percent, boolean init);

	/**
	 * Initializes a KbdFeedbackClass for a device.
	 */
	public void initKbdFeedbackClassDeviceStruct() {
		ctrlProc(new KeybdCtrl(0, device));
		device.addFeedbackStructure(this);
	}
}
