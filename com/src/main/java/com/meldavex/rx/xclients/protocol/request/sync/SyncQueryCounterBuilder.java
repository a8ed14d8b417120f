/*
 * Reads the state of one counter. The constructor wraps the ID in a RawCOUNTER, and send builds a
 * RawSyncQueryCounterRequest from the client's index and sequence number, then waits on
 * sendSynchronousRequest and casts the result to RawSyncQueryCounterReply.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncQueryCounterReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncQueryCounterRequest;

public class SyncQueryCounterBuilder extends BuilderBase {
    private final RawCOUNTER counter;

    public SyncQueryCounterBuilder(XServerClient client, int counterID) {
        super(client);
        this.counter = new RawCOUNTER(counterID);
    }

    /**
     * The same builder can be sent again, for example to poll the counter, because each call makes
     * a new request with its own sequence number.
     */
    public RawSyncQueryCounterReply send() {
        RawSyncQueryCounterRequest request =
                new RawSyncQueryCounterRequest(client.getClientIndex(), client.getNextSequenceNumber(), this.counter);
        return (RawSyncQueryCounterReply)client.sendSynchronousRequest(request);
    }
}
