/*
 * Models an XInput2 raw button-release event that travels as a generic (XGE) event under the
 * XINPUT extension opcode. The constructor passes every field unchanged to RawXInput2BaseRawEvent,
 * so this class adds only the event code: it names RawButtonRelease once as a string in the
 * annotation and once as an enum value from getXgeEventCode.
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
 * With emitImplicitLengthField set to false, no implicit length field is produced, and the length
 * value comes in through the constructor instead.
 */
@EventProtocol(value = EventCode.Generic, emitImplicitLengthField = false, xgeEventClass = XInput2EventCode.class, xgeEventCode = "RawButtonRelease", xgeExtension = OpCode.XINPUT)
public class RawXInput2RawButtonReleaseEvent extends RawXInput2BaseRawEvent
{
	public RawXInput2RawButtonReleaseEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte extension, int length, int evType, @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time, int detail, @NotNull RawDEVICE_ID sourceID, int valuatorsLen, @NotNull RawSETofEVENT flags, @NotNull RawSETofNUMBER_MASK valuators, @NotNull RawFP3232[] axisValues, @NotNull RawFP3232[] axisValuesRaw)
	{
		// The arguments reach super in the same order they arrive, and the axis arrays are passed
		// by reference.
		super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);
	}

	@NotNull
	@Override
	public Enum getXgeEventCode()
	{
		// Names the same constant as the xgeEventCode string above. If only one of the two is
		// changed, the annotation and the run-time code will name different events.
		return XInput2EventCode.RawButtonRelease;
	}
}
