/*
 * Holds one decoded SYNC ChangeCounter request: a counter and a 64-bit value, both declared
 * non-null. createRealRequest hands it with the owning Client to SyncChangeCounterRequest. equals
 * and hashCode combine these two fields with the superclass state, and traceExtensionRequestData
 * prints just the two fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncChangeCounterRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncChangeCounterRequest extends RawExtensionRequest<SyncOpCode> {
	@NotNull public final RawCOUNTER counter;
	@NotNull public final RawINT64 value;

	/**
	 * Stores both references as given; the NotNull annotations state the precondition, but nothing
	 * here checks it.
	 */
	public RawSyncChangeCounterRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawCOUNTER counter, @NotNull final  RawINT64 value) {
		super(clientIndex, OpCode.SYNC, SyncOpCode.SyncChangeCounter, sequenceNumber);
		this.counter = counter;
		this.value = value;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawSyncChangeCounterRequest that = (RawSyncChangeCounterRequest) o;

		// Dereferences the fields directly and relies on the NotNull contract; counter is compared
		// before value.
		if (!counter.equals(that.counter)) return false;
		//noinspection RedundantIfStatement
		if (!value.equals(that.value)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the superclass hash with counter and then value, multiplying by 31 at each
		// step, so requests that are equal under equals hash alike.
		int result = super.hashCode();
		result = 31 * result + counter.hashCode();
		result = 31 * result + value.hashCode();
		return result;
	}


	@NotNull
	@Override
	public SyncChangeCounterRequest createRealRequest(final Client client) {
		return new SyncChangeCounterRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
		counter.debugString(protocolDebugBuilder);
		value.debugString(protocolDebugBuilder);
	}
}
