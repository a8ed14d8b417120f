/*
 * Concrete feedback structure of the Integer type. initIntegerFeedbackClassDeviceStruct passes a
 * new IntegerCtrl with id 0 to ctrlProc and then registers the structure with its device.
 */
package com.meldavex.rx.xserver.dix.device.feedback.integer;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructure;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructureType;

@SuppressWarnings({"SerializableHasSerializationMethods", "SerializableHasSerializationMethods", "SerializableHasSerializationMethods"})
public class IntegerFeedbackClass extends FeedbackStructure {

	public IntegerFeedbackClass(DeviceInt device) {
		super(FeedbackStructureType.Integer, device);
	}

	/**
	 * Initializes an IntegerFeedbackClass for a device.
	 */
	public void initIntegerFeedbackClassDeviceStruct() {
		// The control is set before the structure is added to the device.
		ctrlProc(new IntegerCtrl(0, device));
		device.addFeedbackStructure(this);
	}
}
