/*
 * Models an XInput2 raw motion event, delivered as a generic (XGE) event of the XINPUT extension.
 * Its fields and behaviour come from RawXInput2BaseRawEvent through a straight pass-through
 * constructor. Only the event code RawMotion is specific to this class, declared in the annotation
 * and returned by getXgeEventCode.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * The annotation names RawMotion as a string, while getXgeEventCode returns the enum, so both must
 * be edited together.
 */
@EventProtocol(value = EventCode.Generic, emitImplicitLengthField = false, xgeEventClass = XInput2EventCode.class, xgeEventCode = "RawMotion", xgeExtension = OpCode.XINPUT)
public class RawXInput2RawMotionEvent extends RawXInput2BaseRawEvent
{
	public RawXInput2RawMotionEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte extension, int length, int evType, @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time, int detail, @NotNull RawDEVICE_ID sourceID, int valuatorsLen, @NotNull RawSETofEVENT flags, @NotNull RawSETofNUMBER_MASK valuators, @NotNull RawFP3232[] axisValues, @NotNull RawFP3232[] axisValuesRaw)
	{
		// valuatorsLen, valuators and both axis arrays are forwarded together. The base class is
		// what interprets how they relate.
		super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);
	}

	@NotNull
	@Override
	public Enum getXgeEventCode()
	{
		// Returns a fixed code independent of any constructor argument.
		return XInput2EventCode.RawMotion;
	}
}
