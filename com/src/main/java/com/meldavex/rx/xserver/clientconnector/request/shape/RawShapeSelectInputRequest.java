/*
 * Holds one decoded SHAPE SelectInput request: a target window and an enable byte followed by
 * three pad bytes. createRealRequest gives the whole object and the owning Client to
 * ShapeSelectInputRequest. traceExtensionRequestData prints it for protocol debugging, and equals
 * and hashCode compare the window and the flag by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.request.ShapeSelectInputRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code RawShapeSelectInputRequest} class represents a ShapeSelectInput request on the wire.
 */
public class RawShapeSelectInputRequest extends RawExtensionRequest<ShapeOpCode> {
	public final RawWINDOW windowId;
	/**
	 * Signed byte; the trace treats any nonzero value as enabled, so 1 and -1 both print as true.
	 */
	@INT8() public final byte enable;
	/**
	 * Static, so the three pad bytes are layout only and take no part in equals or hashCode.
	 */
	@PAD8(3) private static final int pad1 = 0;

	public RawShapeSelectInputRequest(final int clientIndex, final long sequenceNumber, final RawWINDOW windowId, final byte enable) {
		super(clientIndex, OpCode.SHAPE, ShapeOpCode.SHAPESelectInput, sequenceNumber);
		this.windowId = windowId;
		this.enable = enable;
	}

	@NotNull
	@Override
	public ShapeSelectInputRequest createRealRequest(final Client client) {
		return new ShapeSelectInputRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		windowId.debugString(protocolDebugBuilder);
		protocolDebugBuilder.description("enable", enable == 0 ? "false" : "true");
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawShapeSelectInputRequest that = (RawShapeSelectInputRequest) o;

		// Compared as raw bytes, so 1 and -1 differ here even though both trace as true.
		if (enable != that.enable) return false;
		if (windowId != null ? !windowId.equals(that.windowId) : that.windowId != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (windowId != null ? windowId.hashCode() : 0);
		// The byte widens with sign extension, so an enable of -1 adds -1 rather than 255.
		result = 31 * result + enable;
		return result;
	}
}
