/*
 * Requests the list of system counters and waits for the reply. It takes no arguments beyond the
 * client, so send only fills in the client index and sequence number and casts the result to
 * RawSyncListSystemCountersReply.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncListSystemCountersReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncListSystemCountersRequest;

public class SyncListSystemCountersBuilder extends BuilderBase {

    public SyncListSystemCountersBuilder(XServerClient client) {
        super(client);
    }

    /**
     * This blocks on sendSynchronousRequest, unlike the destroy and set builders, which use
     * sendRequest.
     */
    public RawSyncListSystemCountersReply send() {
        RawSyncListSystemCountersRequest request =
                new RawSyncListSystemCountersRequest(client.getClientIndex(), client.getNextSequenceNumber());
        return (RawSyncListSystemCountersReply)client.sendSynchronousRequest(request);
    }
}
