/*
 * Queries one fence and waits for the answer. The constructor wraps the ID in a RawFENCE, and send
 * builds a RawSyncQueryFenceRequest, blocks on sendSynchronousRequest, and casts the result to
 * RawSyncQueryFenceReply.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncQueryFenceReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncQueryFenceRequest;

public class SyncQueryFenceBuilder extends BuilderBase {
    private final RawFENCE fence;

    public SyncQueryFenceBuilder(XServerClient client, int fenceId) {
        super(client);
        this.fence = new RawFENCE(fenceId);
    }

    /**
     * A reply of any other type makes the cast throw ClassCastException.
     */
    public RawSyncQueryFenceReply send() {
        RawSyncQueryFenceRequest request =
                new RawSyncQueryFenceRequest(client.getClientIndex(), client.getNextSequenceNumber(), this.fence);
        return (RawSyncQueryFenceReply)client.sendSynchronousRequest(request);
    }
}
