/*
 * Holds the decoded fields of an XInput UngrabDeviceKey request as immutable values, tagged with
 * the XINPUT major opcode and the UngrabDeviceKey minor opcode. createRealRequest passes this
 * record and the issuing Client to XInputUngrabDeviceKeyRequest. The trace method logs the window,
 * modifiers, modifier device, key code and grabbed device in that order. equals and hashCode cover
 * those same five fields on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputUngrabDeviceKeyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputUngrabDeviceKeyRequest extends RawExtensionRequest<XInputOpCode> {
	/**
	 * The exclusively grabbed window to release the key from
	 */
	@NotNull
	public final RawWINDOW wid;
	/**
	 * The modifier key mask
	 */
	@NotNull
	public final RawSETofKEY_MASK modifiers;
	/**
	 * The modifier device
	 */
	@CARD8
	public final byte modifierDevice;

	/**
	 * The key to ungrab
	 */
	@NotNull
	public final RawKEYCODE keyCode;
	
	/**
	 * The grabbed device
	 */
	@CARD8
	public final byte grabbedDevice;

	/**
	 * It is static, so it carries no per-instance value and never affects comparison, hashing or
	 * tracing; the annotation alone describes the padding.
	 */
	@PAD8(3)
	private static final int pad = 0;

	/**
	 * Only the client index and sequence number go to the superclass, alongside the fixed opcodes.
	 * Arguments are stored as given, so wid, modifiers and keyCode must be non-null or later calls
	 * to equals, hashCode or the trace will throw.
	 */
	public RawXInputUngrabDeviceKeyRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawWINDOW wid, @NotNull final RawSETofKEY_MASK modifiers, final byte modifierDevice, @NotNull final RawKEYCODE keyCode, final byte grabbedDevice) {
		super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputUngrabDeviceKey, sequenceNumber);
		this.wid = wid;
		this.modifiers = modifiers;
		this.modifierDevice = modifierDevice;
		this.keyCode = keyCode;
		this.grabbedDevice = grabbedDevice;
	}

	@NotNull
	@Override
	public XInputUngrabDeviceKeyRequest createRealRequest(final Client client) {
		return new XInputUngrabDeviceKeyRequest(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		wid.debugString(protocolDebugBuilder);
		modifiers.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("modifier device", modifierDevice);
		keyCode.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("grabbed device", grabbedDevice);
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		final RawXInputUngrabDeviceKeyRequest that = (RawXInputUngrabDeviceKeyRequest) o;

		// The byte fields are checked before the object fields, so a device number mismatch
		// returns false without calling equals on keyCode, modifiers or wid.
		if (grabbedDevice != that.grabbedDevice)
			return false;
		if (modifierDevice != that.modifierDevice)
			return false;
		if (!keyCode.equals(that.keyCode))
			return false;
		if (!modifiers.equals(that.modifiers))
			return false;
		if (!wid.equals(that.wid))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + wid.hashCode();
		result = 31 * result + modifiers.hashCode();
		// A byte over 127 is sign-extended, so a value of 130 contributes -126.
		result = 31 * result + (int) modifierDevice;
		result = 31 * result + keyCode.hashCode();
		result = 31 * result + (int) grabbedDevice;
		return result;
	}
}
