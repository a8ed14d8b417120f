/*
 * Holds a decoded map-window request whose only payload is the target window id. The client index,
 * sequence number and opcode are kept by RawRequest. createRealRequest wraps this record in a
 * MapWindowRequest for the given Client, and traceRequestData prints the id under the label
 * "window".
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.MapWindowRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawMapWindowRequest extends RawRequest {
	public @NotNull final RawWINDOW wid;

	public RawMapWindowRequest(final int clientIndex, final long sequenceNumber, final @NotNull RawWINDOW wid) {
		super(clientIndex, sequenceNumber, OpCode.MAP_WINDOW);
		this.wid = wid;
	}

	@Override
	@NotNull
	public MapWindowRequest createRealRequest(final Client client) {
		return new MapWindowRequest(client, this);
	}

	@Override
	public void traceRequestData(@SuppressWarnings("NullableProblems") final @NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		wid.debugString(protocolDebugBuilder, "window");
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Checking the base fields first means requests from different clients or with different
		// sequence numbers never match, even for the same window.
		if (!super.equals(o)) return false;

		RawMapWindowRequest that = (RawMapWindowRequest) o;

		return wid.equals(that.wid);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folding wid into the superclass hash with the usual factor of 31 keeps hashCode in line
		// with equals, which compares the same two parts.
		result = 31 * result + wid.hashCode();
		return result;
	}
}
