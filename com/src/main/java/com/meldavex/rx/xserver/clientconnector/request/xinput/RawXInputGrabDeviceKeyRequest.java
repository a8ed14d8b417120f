/*
 * Holds the decoded fields of an XInput grab-device-key request: the grab window, the event count,
 * the modifier mask, the modifier and grabbed device ids, the key code, the two grab modes, the
 * owner-events flag and the event list. The constructor tags it with the XINPUT major opcode and
 * the XInputGrabDeviceKey minor opcode and stores each argument as given. createRealRequest passes
 * this object, with its Client, to XInputGrabDeviceKeyRequest. The trace, equals and hashCode each
 * cover all the instance fields, so any field added must be added to each of them and to the
 * constructor.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGrabDeviceKeyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGrabDeviceKeyRequest
		extends RawExtensionRequest<XInputOpCode> {
	@NotNull
	public final RawWINDOW          wid;
	/**
	 * An int keeps the full CARD16 range non-negative; the same value also sets the length of
	 * events.
	 */
	@CARD16
	public final int               nevents;
	@NotNull
	public final RawSETofKEY_MASK    modifiers;
	@CARD8
	public final byte               modifierDevice;
	@CARD8
	public final byte               grabbedDevice;
	@NotNull
	public final RawKEYCODE          keyCode;

	/**
	 * Kept as the raw byte, while the annotation names GrabMode as its enumeration; the trace
	 * prints it against the same class, so both modes show by name rather than as numbers.
	 */
	@ENUM(GrabMode.class)
	public final byte               thisMode;

	@ENUM(GrabMode.class)
	public final byte               otherMode;
	@CARD8
	public final byte               ownerEvents;

	/**
	 * Being static, the padding only marks layout and plays no part in equals or hashCode.
	 */
	@PAD16
	private static final int pad = 0;

	/**
	 * The annotation reads the element count from nevents and the wire type CARD32 for each
	 * element, which an int holds bit for bit.
	 */
	@OBJECT_ARRAY(value = "that.nevents", rawType = WireTypeEnum.CARD32)
	public final int[]             events;

	public RawXInputGrabDeviceKeyRequest(
			final int             clientIndex,
			final long            sequenceNumber,
			@NotNull final RawWINDOW        wid,
			final int            nevents,
			@NotNull final RawSETofKEY_MASK   modifiers,
			final byte            modifierDevice,
			final byte            grabbedDevice,
			@NotNull final RawKEYCODE         keyCode,
			final byte            thisMode,
			final byte            otherMode,
			final byte            ownerEvents,
			final int[]          events) {
		super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputGrabDeviceKey, sequenceNumber);
		this.wid            = wid;
		this.nevents        = nevents;
		this.modifiers      = modifiers;
		this.modifierDevice = modifierDevice;
		this.grabbedDevice  = grabbedDevice;
		this.keyCode        = keyCode;
		this.thisMode       = thisMode;
		this.otherMode      = otherMode;
		this.ownerEvents    = ownerEvents;
		this.events         = events;
	}

	@NotNull
	@Override
	public XInputGrabDeviceKeyRequest createRealRequest(final Client client) {
		return new XInputGrabDeviceKeyRequest(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		wid           .debugString(protocolDebugBuilder);

		protocolDebugBuilder.decimal     ("nevents",         nevents);
		modifiers     .debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal     ("modifier device", modifierDevice);
		protocolDebugBuilder.decimal     ("grabbed device",  grabbedDevice);
		keyCode       .debugString(protocolDebugBuilder);
		// The mode fields are logged as "this device" and "other device", so search trace output
		// under those labels.
		protocolDebugBuilder.enumeration ("this device",     thisMode,   GrabMode.class);
		protocolDebugBuilder.enumeration ("other device",    otherMode,  GrabMode.class);
		protocolDebugBuilder.decimal     ("ownerEvents",     ownerEvents);
		protocolDebugBuilder.array       ("events",          events);
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }
		if (!super.equals(o)) { return false; }

		final RawXInputGrabDeviceKeyRequest that = (RawXInputGrabDeviceKeyRequest) o;

		// The cheap byte and int comparisons come first and short-circuit on a mismatch before
		// keyCode, modifiers, wid and the element-by-element events comparison run.
		return grabbedDevice == that.grabbedDevice &&
		       modifierDevice == that.modifierDevice &&
		       nevents == that.nevents &&
		       otherMode == that.otherMode &&
		       ownerEvents == that.ownerEvents &&
		       thisMode == that.thisMode &&
		       keyCode.equals(that.keyCode) &&
		       modifiers.equals(that.modifiers) &&
		       wid.equals(that.wid) &&
		       Arrays.equals(events, that.events);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + wid.hashCode();
		result = 31 * result + nevents;
		result = 31 * result + modifiers.hashCode();
		// The byte sign-extends: a device id stored as (byte) 200 reads -56 and adds -56, the same
		// value equals compares, so equal objects still hash alike.
		result = 31 * result + (int) modifierDevice;
		result = 31 * result + (int) grabbedDevice;
		result = 31 * result + keyCode.hashCode();
		result = 31 * result + (int) thisMode;
		result = 31 * result + (int) otherMode;
		result = 31 * result + (int) ownerEvents;
		// A content-based hash, so two equal event arrays give the same value, and a null array
		// gives 0.
		result = 31 * result + Arrays.hashCode(events);
		return result;
	}
}
