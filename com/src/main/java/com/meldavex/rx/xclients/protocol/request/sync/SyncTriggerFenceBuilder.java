/*
 * Sends a request to trigger one fence. The constructor wraps the ID in a RawFENCE, and send
 * builds a RawSyncTriggerFenceRequest from the client's index and sequence number and passes it to
 * sendRequest, returning nothing.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncTriggerFenceRequest;

public class SyncTriggerFenceBuilder extends BuilderBase {
    private final RawFENCE fence;

    public SyncTriggerFenceBuilder(XServerClient client, int fenceId) {
        super(client);
        this.fence = new RawFENCE(fenceId);
    }

    /**
     * The builder can be sent again, and each call uses its own sequence number.
     */
    public void send() {
        RawSyncTriggerFenceRequest request =
                new RawSyncTriggerFenceRequest(client.getClientIndex(), client.getNextSequenceNumber(), this.fence);
        client.sendRequest(request);
    }
}
