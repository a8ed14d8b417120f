/*
 * Sends a request to destroy one counter. The constructor wraps the integer ID in a RawCOUNTER
 * once, and send pairs it with the client's index and a sequence number fetched at that moment
 * before passing the request to sendRequest, which returns nothing here.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncDestroyCounterRequest;

public class SyncDestroyCounterBuilder extends BuilderBase {
    private final RawCOUNTER counter;

    public SyncDestroyCounterBuilder(XServerClient client, int counterID) {
        super(client);
        this.counter = new RawCOUNTER(counterID);
    }

    /**
     * Calling this twice sends two requests for the same counter, each with its own sequence
     * number.
     */
    public void send() {
        RawSyncDestroyCounterRequest request =
                new RawSyncDestroyCounterRequest(client.getClientIndex(), client.getNextSequenceNumber(), this.counter);
        client.sendRequest(request);
    }
}
