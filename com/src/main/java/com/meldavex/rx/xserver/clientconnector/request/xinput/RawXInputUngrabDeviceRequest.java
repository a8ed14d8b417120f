/*
 * Holds the timestamp and CARD8 device id of an XInput UngrabDevice request, tagged with the
 * XINPUT major opcode and the UngrabDevice minor opcode. createRealRequest pairs this record with
 * the issuing Client in an XInputUngrabDeviceRequest. The trace method logs the timestamp, then
 * the id. equals and hashCode use both fields plus the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputUngrabDeviceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputUngrabDeviceRequest extends RawExtensionRequest<XInputOpCode> {
	@NotNull
	public final RawTIMESTAMP timeStamp;
	@CARD8
	public final byte id;
	/**
	 * It is static, so it never takes part in comparison or hashing.
	 */
	@PAD8(3)
	private static final int pad = 0;

	/**
	 * Arguments are stored unchecked; timeStamp must be non-null because equals, hashCode and
	 * tracing call methods on it.
	 */
	public RawXInputUngrabDeviceRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawTIMESTAMP timeStamp, final byte id) {
		super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputUngrabDevice, sequenceNumber);
		this.timeStamp = timeStamp;
		this.id = id;
	}

	@NotNull
	@Override
	public XInputUngrabDeviceRequest createRealRequest(final Client client) {
		return new XInputUngrabDeviceRequest(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		timeStamp.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("id", id);
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		final RawXInputUngrabDeviceRequest that = (RawXInputUngrabDeviceRequest) o;

		if (id != that.id)
			return false;
		if (!timeStamp.equals(that.timeStamp))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + timeStamp.hashCode();
		// Sign extension maps an id byte of 255 to -1, which matches equals because both compare
		// the raw byte.
		result = 31 * result + (int) id;
		return result;
	}
}
