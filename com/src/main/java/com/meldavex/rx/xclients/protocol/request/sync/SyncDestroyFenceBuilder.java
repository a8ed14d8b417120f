/*
 * Sends a request to destroy one fence. The constructor wraps the ID in a RawFENCE, and send
 * builds a RawSyncDestroyFenceRequest from the client's index and sequence number and passes it to
 * sendRequest, returning nothing.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncDestroyFenceRequest;

public class SyncDestroyFenceBuilder extends BuilderBase {
    private final RawFENCE fence;

    public SyncDestroyFenceBuilder(XServerClient client, int fenceId) {
        super(client);
        this.fence = new RawFENCE(fenceId);
    }

    /**
     * The request is rebuilt on every call, so repeated calls each fetch a new sequence number.
     */
    public void send() {
        RawSyncDestroyFenceRequest request =
                new RawSyncDestroyFenceRequest(client.getClientIndex(), client.getNextSequenceNumber(), this.fence);
        client.sendRequest(request);
    }
}
