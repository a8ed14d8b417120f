/*
 * Holds the window of an XInput get-selected-extension-events request, tagged with the XINPUT
 * major opcode and the XInputGetSelectedExtensionEvents minor opcode. createRealRequest passes it,
 * with its Client, to XInputGetSelectedExtensionEventsRequest, and isQuery reports it as a query.
 * The window is the only field, so equality and hashing rest on it plus the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetSelectedExtensionEventsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetSelectedExtensionEventsRequest
		extends RawExtensionRequest<XInputOpCode> {
	/**
	 * Must not be null: equals, hashCode and the trace all call methods on it without a check, so
	 * a null would throw there.
	 */
	@NotNull
	public final RawWINDOW wid;

	public RawXInputGetSelectedExtensionEventsRequest(
			final int           clientIndex,
			final long          sequenceNumber,
			@NotNull final RawWINDOW wid) {
		super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputGetSelectedExtensionEvents, sequenceNumber);
		this.wid = wid;
	}

	@NotNull
	@Override
	public XInputGetSelectedExtensionEventsRequest createRealRequest(final Client client) {
		return new XInputGetSelectedExtensionEventsRequest(client, this);
	}

	@Override
	public boolean isQuery() {
		return true;
	}

	@Override
	public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		// The window formats itself into the builder, so this request adds no label of its own.
		wid.debugString(protocolDebugBuilder);
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }
		if (!super.equals(o)) { return false; }

		final RawXInputGetSelectedExtensionEventsRequest that = (RawXInputGetSelectedExtensionEventsRequest) o;

		return wid.equals(that.wid);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + wid.hashCode();
		return result;
	}
}
