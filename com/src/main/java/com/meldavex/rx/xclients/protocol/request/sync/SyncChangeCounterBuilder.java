/*
 * Sends a sync change-counter request that applies a long increment to one counter. Both the
 * counter and the increment are wrapped once in the constructor and stay fixed, so each send
 * repeats the same change with the client's next sequence number.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncChangeCounterRequest;

public class SyncChangeCounterBuilder extends BuilderBase
{
	private final RawCOUNTER counter;
	private final RawINT64 increment;

	public SyncChangeCounterBuilder(final XServerClient client, final int counterId, final long increment)
	{
		super(client);
		this.counter = new RawCOUNTER(counterId);
		this.increment = new RawINT64(increment);
	}

	public void send() {
		final RawSyncChangeCounterRequest request = new RawSyncChangeCounterRequest(client.getClientIndex(), client.getNextSequenceNumber(), counter, increment);
		client.sendRequest(request);
	}
}
