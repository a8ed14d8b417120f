/*
 * Holds one decoded SYNC AwaitFence request, which carries only a list of fences.
 * createRealRequest hands it with the owning Client to SyncAwaitFenceRequest, and equals, hashCode
 * and the debug trace all work on that single array.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncAwaitFenceRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawSyncAwaitFenceRequest extends RawExtensionRequest<SyncOpCode> {
	/**
	 * One fence per length unit after the single unit of header: a request length of 3 decodes to
	 * 2 fences, and a length of 1 decodes to none.
	 */
	@OBJECT_ARRAY("that.length - 1") public final RawFENCE[] fences;

	public RawSyncAwaitFenceRequest(final int clientIndex, final long sequenceNumber, final RawFENCE[] fences) {
		super(clientIndex, OpCode.SYNC, SyncOpCode.SyncAwaitFence, sequenceNumber);
		this.fences = fences;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.array("fence", fences);
	}

	@NotNull
	@Override
	public SyncAwaitFenceRequest createRealRequest(final Client client) {
		return new SyncAwaitFenceRequest(client, this);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Superclass state is checked first, then fences element by element through Arrays.equals,
		// which treats two null arrays as equal.
		if (!super.equals(o)) return false;

		final RawSyncAwaitFenceRequest that = (RawSyncAwaitFenceRequest) o;

		//noinspection RedundantIfStatement
		if (!Arrays.equals(fences, that.fences)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Arrays.hashCode matches Arrays.equals: element-wise equal arrays get the same hash, and
		// a null array gives 0.
		result = 31 * result + Arrays.hashCode(fences);
		return result;
	}
}
