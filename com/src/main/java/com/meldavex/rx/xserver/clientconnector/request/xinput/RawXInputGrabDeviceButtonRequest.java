/*
 * Holds the decoded fields of an XInput grab-device-button request: the grab window, the grabbed
 * and modifier device ids, the modifier mask, a mode byte for each device, the button, the
 * owner-events flag and a list of event values counted by nevents. The constructor tags it with
 * the XINPUT major opcode and the XInputGrabDeviceButton minor opcode and stores every argument
 * unchanged. createRealRequest passes this object, with its Client, to
 * XInputGrabDeviceButtonRequest. The trace, equals and hashCode each cover every instance field,
 * so a field added later must be added to all three and to the constructor.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGrabDeviceButtonRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGrabDeviceButtonRequest
		extends RawExtensionRequest<XInputOpCode> {

	@NotNull
	public final RawWINDOW       wid;
	@CARD8
	public final byte            grabbedDevice;
	@CARD8
	public final byte            modifierDevice;
	/**
	 * An int holds the whole CARD16 range without turning negative.
	 */
	@CARD16
	public final int            nevents;

	@NotNull
	public final RawSETofKEY_MASK modifiers;

	/**
	 * Here both mode bytes are typed as plain CARD8 and traced as decimals, whereas the key-grab
	 * request types them as GrabMode enumerations.
	 */
	@CARD8
	public final byte            thisMode;
	@CARD8
	public final byte            otherMode;

	@NotNull
	public final RawBUTTON       button;
	@CARD8
	public final byte            ownerEvents;

	/**
	 * Being static, the padding only marks layout and is left out of equals and hashCode.
	 */
	@PAD16
	private static final int pad = 0;

	/**
	 * The annotation takes the element count from nevents and gives CARD32 as the wire type of
	 * each element, which an int holds bit for bit.
	 */
	@OBJECT_ARRAY(value = "that.nevents", rawType = WireTypeEnum.CARD32)
	public final int[]          events;


	public RawXInputGrabDeviceButtonRequest(
			final int              clientIndex,
			final long             sequenceNumber,
			@NotNull final RawWINDOW         wid,
			final byte             grabbedDevice,
			final byte             modifierDevice,
			final int             nevents,
			@NotNull final RawSETofKEY_MASK  modifiers,
			final byte             thisMode,
			final byte             otherMode,
			@NotNull final RawBUTTON         button,
			final byte             ownerEvents,
			final int[]           events) {
		super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputGrabDeviceButton, sequenceNumber);
		this.wid            = wid;
		this.grabbedDevice  = grabbedDevice;
		this.modifierDevice = modifierDevice;
		this.nevents        = nevents;
		this.modifiers      = modifiers;
		this.thisMode       = thisMode;
		this.otherMode      = otherMode;
		this.button         = button;
		this.ownerEvents    = ownerEvents;
		this.events         = events;
	}

	@Override
	public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		wid           .debugString(protocolDebugBuilder);

		protocolDebugBuilder.decimal     ("grabbed device",  grabbedDevice);
		protocolDebugBuilder.decimal     ("modifier device", modifierDevice);
		protocolDebugBuilder.decimal     ("nevents",         nevents);
		modifiers     .debugString(protocolDebugBuilder);
		// The log labels for thisMode and otherMode are "this device" and "other device", so
		// search trace output under those names.
		protocolDebugBuilder.decimal     ("this device",     thisMode);
		protocolDebugBuilder.decimal     ("other device",    otherMode);
		button        .debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal     ("ownerEvents",     ownerEvents);
		protocolDebugBuilder.array       ("events",          events);
	}

	@NotNull
	@Override
	public XInputGrabDeviceButtonRequest createRealRequest(final Client client) {
		return new XInputGrabDeviceButtonRequest(client, this);
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }
		if (!super.equals(o)) { return false; }

		final RawXInputGrabDeviceButtonRequest that = (RawXInputGrabDeviceButtonRequest) o;

		// The primitive fields are compared first, so a mismatch there returns before the object
		// and array comparisons; Arrays.equals then matches events element by element, not by
		// reference.
		return grabbedDevice == that.grabbedDevice &&
		       modifierDevice == that.modifierDevice &&
		       nevents == that.nevents &&
		       otherMode == that.otherMode &&
		       ownerEvents == that.ownerEvents &&
		       thisMode == that.thisMode &&
		       button.equals(that.button) &&
		       modifiers.equals(that.modifiers) &&
		       wid.equals(that.wid) &&
		       Arrays.equals(events, that.events);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + wid.hashCode();
		// The cast sign-extends, so a device id byte of 200 is stored as -56 and adds -56, the
		// same signed value that equals compares.
		result = 31 * result + (int) grabbedDevice;
		result = 31 * result + (int) modifierDevice;
		result = 31 * result + nevents;
		result = 31 * result + modifiers.hashCode();
		result = 31 * result + (int) thisMode;
		result = 31 * result + (int) otherMode;
		result = 31 * result + button.hashCode();
		result = 31 * result + (int) ownerEvents;
		// Arrays.hashCode is content-based, so two equal event arrays hash alike, and a null array
		// gives 0.
		result = 31 * result + Arrays.hashCode(events);
		return result;
	}
}
