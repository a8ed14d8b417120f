/*
 * Holds one XInput device button-release event as immutable fields that are filled by the
 * constructor and never changed. The base class holds the client index, send flag and sequence.
 * The fields here carry focus detail, time, root window, pointer location, same-screen flag and
 * device id. debugEventData prints the fields to a ProtocolDebugBuilder, and equals and hashCode
 * use the base-class state plus all six of these fields, so two events match only if every one
 * agrees.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(EventCode.XI_DeviceButtonRelease)
public class RawXInputDeviceButtonReleaseEvent extends RawEventWithSequence {

	@DETAIL
	public final int           focusDetail;
	@NotNull
	public final RawTIMESTAMP      time;
	@NotNull
	public final RawWINDOW         root;
	@NotNull
	public final RawPOINTERLOCATION data;
	/* bool */
	@ENUM(XBoolean.class)
	public final int           sameScreen;
	@CARD8
	public final byte          id;

	public RawXInputDeviceButtonReleaseEvent(int clientIndex,
										   boolean sendEvent,
										   long sequence,
										   int focusDetail,
										   @NotNull RawTIMESTAMP time,
										   @NotNull RawWINDOW root,
										   @NotNull RawPOINTERLOCATION data,
										   int sameScreen,
										   byte id) {
		// The code passed up is always XI_DeviceButtonRelease. Callers choose only the client
		// index, send flag and sequence kept by the base class.
		super(clientIndex, EventCode.XI_DeviceButtonRelease, sendEvent, sequence);

		this.focusDetail = focusDetail;
		this.time = time;
		this.root = root;
		this.data = data;
		this.sameScreen = sameScreen;
		this.id = id;
	}

	@SuppressWarnings("UnusedDeclaration")
	@Override
	public void debugEventData(@NotNull ProtocolDebugBuilder t) {
		time.debugString(t);
		root.debugString(t);
		data.debugString(t);
		// The int sameScreen is printed through the XBoolean enumeration, and the id byte is
		// printed as a decimal.
		t.enumeration("same-screen", sameScreen, XBoolean.class);
		t.decimal("id", id);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The exact-class test keeps a release from ever equalling a press event with the same
		// field values.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawXInputDeviceButtonReleaseEvent that = (RawXInputDeviceButtonReleaseEvent) o;

		// The primitive fields are compared first, so a mismatch there returns before the equals
		// calls on data, root and time, which would throw if any of them were null.
		return focusDetail == that.focusDetail &&
			   id == that.id &&
			   sameScreen == that.sameScreen &&
			   data.equals(that.data) &&
			   root.equals(that.root) &&
			   time.equals(that.time);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + focusDetail;
		result = 31 * result + time.hashCode();
		result = 31 * result + root.hashCode();
		result = 31 * result + data.hashCode();
		result = 31 * result + sameScreen;
		// Each step multiplies by 31 before adding the next field. Because id is a signed byte,
		// (byte)255 contributes -1, consistent with equals comparing the same byte.
		result = 31 * result + (int) id;
		return result;
	}
}
