/*
 * Holds one XInput device focus-in event as immutable fields: focus detail, time, the event
 * window, a mode and a device id. The base class keeps the client index, send flag and sequence.
 * debugEventData writes time, window, mode name and id to a ProtocolDebugBuilder. equals and
 * hashCode cover the base-class state and all five instance fields.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.XI_DeviceFocusIn)
public class RawXInputDeviceFocusInEvent extends RawEventWithSequence {

	public final @DETAIL int            focusDetail;
	public final @NotNull RawTIMESTAMP  time;
	public final @NotNull RawWINDOW     event;
	public final @CARD8 int             mode;
	public final @CARD8 byte            id;
	@PAD8(18)
	private final static int pad=0;

	public RawXInputDeviceFocusInEvent(int clientIndex, boolean sendEvent, long sequence,
									   int focusDetail,
									   @NotNull RawTIMESTAMP time,
									   @NotNull RawWINDOW event,
									   int mode,
									   byte id) {
		// Every instance carries XI_DeviceFocusIn as its event code.
		super(clientIndex, EventCode.XI_DeviceFocusIn, sendEvent, sequence);

		this.focusDetail = focusDetail;
		this.time = time;
		this.event = event;
		this.mode = mode;
		this.id = id;
	}

	@SuppressWarnings("UnusedDeclaration")
	@Override
	public void debugEventData(@NotNull ProtocolDebugBuilder t) {
		time.debugString(t);
		// The window is printed under the explicit label "event".
		event.debugString(t,"event");
		t.enumeration("mode",mode, NotifyMode.class);
		t.decimal("id",id);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		// Matching on the exact class means a focus-in never equals a focus-out event, even with
		// identical fields.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawXInputDeviceFocusInEvent that = (RawXInputDeviceFocusInEvent) o;

		// event and time are dereferenced without checks, so a null given for either parameter
		// throws NullPointerException here.
		return focusDetail == that.focusDetail &&
			   id == that.id &&
			   mode == that.mode &&
			   event.equals(that.event) &&
			   time.equals(that.time);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + focusDetail;
		result = 31 * result + time.hashCode();
		result = 31 * result + event.hashCode();
		result = 31 * result + mode;
		// The byte id is sign-extended by the cast, so (byte)128 adds -128 to the hash.
		result = 31 * result + (int) id;
		return result;
	}
}
