/*
 * Holds the one-byte id of an XInput get-feedback-control request, tagged with the XINPUT major
 * opcode and the XInputGetFeedbackControl minor opcode. createRealRequest hands it, with its
 * Client, to XInputGetFeedbackControlRequest, and isQuery marks it as a query.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetFeedbackControlRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetFeedbackControlRequest
		extends RawExtensionRequest<XInputOpCode> {

	@CARD8
	public final byte id;

	/**
	 * Being static, the padding only marks layout and takes no part in equals or hashCode.
	 */
	@PAD8(3)
	private static final int pad = 0;

	public RawXInputGetFeedbackControlRequest(
			final int  clientIndex,
			final long sequenceNumber,
			final byte id) {
		super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputGetFeedbackControl, sequenceNumber);
		this.id = id;
	}

	@NotNull
	@Override
	public XInputGetFeedbackControlRequest createRealRequest(final Client client) {
		return new XInputGetFeedbackControlRequest(client, this);
	}

	/**
	 * Overridden to true, unlike the extension-version request, which keeps the inherited answer.
	 */
	@Override
	public boolean isQuery() {
		return true;
	}

	@Override
	public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.decimal("id", id);
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }
		if (!super.equals(o)) { return false; }

		final RawXInputGetFeedbackControlRequest that = (RawXInputGetFeedbackControlRequest) o;

		return id == that.id;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The byte widens with sign extension, so an id of 0xFF adds -1 rather than 255; equals
		// compares the same signed bytes, so the two methods stay consistent.
		result = 31 * result + id;
		return result;
	}
}
