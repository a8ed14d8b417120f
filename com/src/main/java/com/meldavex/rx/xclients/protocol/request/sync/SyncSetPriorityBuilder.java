/*
 * Sends a request to set a priority without waiting for a reply. The priority is fixed at
 * construction, while the target ID defaults to 0 and can be changed through the chainable setXID
 * before send passes both to sendRequest.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncSetPriorityRequest;

public class SyncSetPriorityBuilder extends BuilderBase {
    /**
     * Not final, because setXID may change it after construction, and stays 0 if setXID is never
     * called.
     */
    private int xid = 0;
    private final int priority;

    public SyncSetPriorityBuilder(XServerClient client, int priority) {
        super(client);
        this.priority = priority;
    }

    /**
     * Returns this, so it can be chained, for example new SyncSetPriorityBuilder(client,
     * 5).setXID(id).send().
     */
    public SyncSetPriorityBuilder setXID(int idValue) {
        this.xid = idValue;
        return this;
    }

    public void send() {
        RawSyncSetPriorityRequest request =
                new RawSyncSetPriorityRequest(client.getClientIndex(), client.getNextSequenceNumber(), xid, priority);
        client.sendRequest(request);
    }
}
