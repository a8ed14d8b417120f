/*
 * Asks the server for a priority and waits for the answer. The target ID defaults to 0 and can be
 * changed through the chainable setXID before send, which issues a synchronous request and casts
 * the result to RawSyncGetPriorityReply.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncGetPriorityReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncGetPriorityRequest;

public class SyncGetPriorityBuilder extends BuilderBase {
    /**
     * Stays 0 unless setXID is called before send.
     */
    private int xid = 0;

    public SyncGetPriorityBuilder(XServerClient client) {
        super(client);
    }

    public SyncGetPriorityBuilder setXID(int idValue) {
        this.xid = idValue;
        return this;
    }

    public RawSyncGetPriorityReply send() {
        RawSyncGetPriorityRequest request = new RawSyncGetPriorityRequest(client.getClientIndex(), client.getNextSequenceNumber(), xid);
        // If the client returns a reply of another type, this cast throws ClassCastException.
        return (RawSyncGetPriorityReply) client.sendSynchronousRequest(request);
    }
}
