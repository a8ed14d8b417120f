/*
 * Models an XInput2 KeyPress event as a raw protocol object. It builds on
 * RawXInput2BaseDeviceEvent rather than on the enter and focus base class, so it also carries
 * valuator data. Its constructor only forwards every argument, in order, to that base class. Its
 * identity is set by the EventProtocol annotation and by getXgeEventCode, and both name KeyPress.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the event as a Generic event of the XINPUT extension, with the XInput2EventCode named by
 * the string KeyPress; that string must match the constant returned below, and no implicit length
 * field is emitted.
 */
@EventProtocol(value = EventCode.Generic, xgeEventClass = XInput2EventCode.class, xgeExtension = OpCode.XINPUT, xgeEventCode = "KeyPress", emitImplicitLengthField = false)
public class RawXInput2KeyPressEvent extends RawXInput2BaseDeviceEvent {

	/**
	 * The parameter order differs from the enter and focus events: sourceid comes after
	 * buttons_len and valuators_len, and the valuator mask and the axisValues array come last. All
	 * values, counts included, are forwarded unchanged, so this constructor does not check that
	 * the counts, the masks and the axisValues length agree.
	 */
	public RawXInput2KeyPressEvent(int clientIndex_, boolean sendEvent_, long sequenceNumber, byte xgeOpCode_, int length_, int evType, @NotNull RawDEVICE_ID deviceid, @NotNull RawTIMESTAMP time, int detail, @NotNull RawWINDOW root, @NotNull RawWINDOW event, @NotNull RawWINDOW child, @NotNull RawFP1616 root_x, @NotNull RawFP1616 root_y, @NotNull RawFP1616 event_x, @NotNull RawFP1616 event_y, int buttons_len, int valuators_len, @NotNull RawDEVICE_ID sourceid, int flags, @NotNull RawMODIFIER_INFO mods, @NotNull RawGROUP_INFO group, @NotNull RawSETofNUMBER_MASK buttons, @NotNull RawSETofNUMBER_MASK valuators, @NotNull RawFP3232[] axisValues) {
		super(clientIndex_, sendEvent_, sequenceNumber, xgeOpCode_, length_, evType, deviceid, time, detail, root, event, child, root_x, root_y, event_x, event_y, buttons_len, valuators_len, sourceid, flags, mods, group, buttons, valuators, axisValues);
	}

	/**
	 * Returns a fixed constant, so every KeyPress instance reports the same code whatever its
	 * detail or flags.
	 */
	@Override
	public @NotNull Enum getXgeEventCode() {
		return XInput2EventCode.KeyPress;
	}
}
