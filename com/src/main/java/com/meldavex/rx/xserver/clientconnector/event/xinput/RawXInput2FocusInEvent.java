/*
 * Models an XInput2 FocusIn event as a raw protocol object. The class shares its whole layout with
 * the other enter, leave and focus events: its constructor only forwards every argument, in order,
 * to RawXInput2BaseEnterLeaveFocus. Its identity is fixed by the EventProtocol annotation and by
 * getXgeEventCode, which must both name FocusIn.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the event as a Generic event of the XINPUT extension, whose XInput2EventCode is named by
 * the string FocusIn; that string must match the constant returned below, and no implicit length
 * field is emitted.
 */
@EventProtocol(value = EventCode.Generic, xgeEventClass = XInput2EventCode.class, xgeExtension = OpCode.XINPUT, xgeEventCode = "FocusIn", emitImplicitLengthField = false)
public class RawXInput2FocusInEvent extends RawXInput2BaseEnterLeaveFocus {

	/**
	 * Arguments keep the base class order, with same_screen and focus after the coordinates and
	 * the button mask last; buttons_len is passed through as given and not derived from buttons.
	 */
	public RawXInput2FocusInEvent(int clientIndex_, boolean sendEvent_, long sequenceNumber, byte xgeOpCode_, int length_, int evType, @NotNull RawDEVICE_ID deviceid, @NotNull RawTIMESTAMP time, @NotNull RawDEVICE_ID sourceid, int mode, int detail, @NotNull RawWINDOW root, @NotNull RawWINDOW event, @NotNull RawWINDOW child, @NotNull RawFP1616 root_x, @NotNull RawFP1616 root_y, @NotNull RawFP1616 event_x, @NotNull RawFP1616 event_y, int same_screen, int focus, int buttons_len, @NotNull RawMODIFIER_INFO mods, @NotNull RawGROUP_INFO group, @NotNull RawSETofNUMBER_MASK buttons) {
		super(clientIndex_, sendEvent_, sequenceNumber, xgeOpCode_, length_, evType, deviceid, time, sourceid, mode, detail, root, event, child, root_x, root_y, event_x, event_y, same_screen, focus, buttons_len, mods, group, buttons);
	}

	/**
	 * Not final, unlike the Enter event's method, so a subclass could override the reported code.
	 */
	@Override
	public @NotNull Enum getXgeEventCode() {
		return XInput2EventCode.FocusIn;
	}
}
