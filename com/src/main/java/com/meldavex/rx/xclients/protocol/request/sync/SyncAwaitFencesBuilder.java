/*
 * Sends one sync await-fence request for a set of fence ids, flushes it, then pauses for the
 * shared await delay, the same sequence that SyncAwaitBuilder.send follows.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncAwaitFenceRequest;

public class SyncAwaitFencesBuilder extends BuilderBase
{
	private final RawFENCE[] fences;
	private final int nfences;

	public SyncAwaitFencesBuilder(final XServerClient client, final int[] fenceIds, final int nfences)
	{
		super(client);
		// Only the first nfences ids are wrapped: ids {7, 8, 9} with nfences 2 give fences for 7
		// and 8. An nfences larger than the id array throws ArrayIndexOutOfBoundsException, and a
		// negative one throws NegativeArraySizeException.
		fences = new RawFENCE[nfences];
		for (int i = 0; i < nfences; i++) {
			fences[i] = new RawFENCE(fenceIds[i]);
		}
		this.nfences = nfences;
	}

	public void send() {

		final RawSyncAwaitFenceRequest request = new RawSyncAwaitFenceRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				fences);

		client.sendRequest(request);
		client.flush();
		// this gives the await time to completely transmit.
		try {
			Thread.sleep(SyncAwaitBuilder.AWAIT_TRANSMIT_DELAY);
		} catch (final InterruptedException e) {}
	}
}
