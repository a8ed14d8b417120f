/*
 * Sends a sync create-fence request for a fence id and a drawable, along with whether the fence
 * starts triggered.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncCreateFenceRequest;

public class SyncCreateFenceBuilder extends BuilderBase
{
	private final RawFENCE fence;
	private final RawDRAWABLE draw;
	private boolean triggered;

	public SyncCreateFenceBuilder(final XServerClient client, final int fenceId, final int drawId, final boolean triggered)
	{
		super(client);

		fence = new RawFENCE(fenceId);
		draw = new RawDRAWABLE(drawId);
		this.triggered = triggered;
	}

	public void send() {

		// The drawable comes before the fence here, the reverse of the constructor's order, and
		// the boolean is sent as 1 or 0.
		final RawSyncCreateFenceRequest request = new RawSyncCreateFenceRequest(client.getClientIndex(), client.getNextSequenceNumber(), draw, fence, triggered ? 1 : 0);

		client.sendRequest(request);
	}
}
