/*
 * Holds one decoded SYNC Await request as a list of wait conditions. The same raw object can
 * become either a SyncAwaitRequest for a Client through createRealRequest or a
 * SyncAwaitSessionRequest for a SessionClient through createSessionRequest. equals and hashCode
 * cover the superclass state plus the conditions array.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawWAITCONDITION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.SessionRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncAwaitRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncAwaitSessionRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncAwaitRequest extends RawExtensionRequest<SyncOpCode> {
	/**
	 * After one unit of header, the remaining length is split into conditions of
	 * RawWAITCONDITION.SIZE_IN_QUADS units each. Integer division drops any leftover units, and a
	 * length of 1 gives an empty array.
	 */
	@OBJECT_ARRAY("(that.length - 1) / RawWAITCONDITION.SIZE_IN_QUADS")
	public final RawWAITCONDITION[] conditions;

	public RawSyncAwaitRequest(final int clientIndex, final long sequenceNumber, final RawWAITCONDITION[] conditions) {
		super(clientIndex, OpCode.SYNC, SyncOpCode.SyncAwait, sequenceNumber);
		this.conditions = conditions;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawSyncAwaitRequest that = (RawSyncAwaitRequest) o;

		// Once the superclass state matches, the result rests on an element-wise comparison of
		// conditions.
		return Arrays.equals(conditions, that.conditions);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + Arrays.hashCode(conditions);
		return result;
	}


	/**
	 * Overrides the superclass hook to build the session-side request from this same raw object.
	 */
	@Override
	public SessionRequest createSessionRequest(final SessionClient client) {
		return new SyncAwaitSessionRequest(client, this);
	}

	@NotNull
	@Override
	public SyncAwaitRequest createRealRequest(final Client client) {
		return new SyncAwaitRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.array("wait-conditions", conditions);
	}
}
