/*
 * Sends a sync create-counter request for a caller-chosen counter id, with an initial value that
 * starts at 0 and may be set before send.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncCreateCounterRequest;

public class SyncCreateCounterBuilder extends BuilderBase
{
	private final RawCOUNTER counter;
	private long initialValue;

	public SyncCreateCounterBuilder(final XServerClient client, final int counterId)
	{
		super(client);
		this.counter = new RawCOUNTER(counterId);
		this.initialValue = 0;
	}

	public SyncCreateCounterBuilder setInitialValue(final long value) {
		this.initialValue = value;
		return this;
	}

	public void send() {
		// The long is wrapped into RawINT64 only here, so the value last given to setInitialValue
		// before send is the one used.
		final RawSyncCreateCounterRequest request = new RawSyncCreateCounterRequest(client.getClientIndex(), client.getNextSequenceNumber(), counter, new RawINT64(initialValue));
		client.sendRequest(request);
	}
}
