/*
 * Models an XInput2 raw key-release event, sent as a generic (XGE) event under the XINPUT opcode.
 * All of its data is handed to RawXInput2BaseRawEvent in the constructor. The class itself only
 * fixes the XGE code RawKeyRelease, stating it in the annotation for the protocol description and
 * in getXgeEventCode for run-time use.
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
 * The length field is not emitted implicitly. xgeEventCode must spell the enum constant that
 * getXgeEventCode returns.
 */
@EventProtocol(value = EventCode.Generic, emitImplicitLengthField = false, xgeEventClass = XInput2EventCode.class, xgeEventCode = "RawKeyRelease", xgeExtension = OpCode.XINPUT)
public class RawXInput2RawKeyReleaseEvent extends RawXInput2BaseRawEvent
{
	public RawXInput2RawKeyReleaseEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte extension, int length, int evType, @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time, int detail, @NotNull RawDEVICE_ID sourceID, int valuatorsLen, @NotNull RawSETofEVENT flags, @NotNull RawSETofNUMBER_MASK valuators, @NotNull RawFP3232[] axisValues, @NotNull RawFP3232[] axisValuesRaw)
	{
		// evType is forwarded as given and is not checked against the fixed code that
		// getXgeEventCode returns.
		super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);
	}

	@NotNull
	@Override
	public Enum getXgeEventCode()
	{
		// Has to agree with the annotation's xgeEventCode string. A mismatch would make the
		// declared and returned codes name different events.
		return XInput2EventCode.RawKeyRelease;
	}
}
