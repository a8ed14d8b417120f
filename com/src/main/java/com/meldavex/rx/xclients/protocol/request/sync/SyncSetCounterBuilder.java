/*
 * Sends a request to assign a value to a counter. The constructor wraps the ID in a RawCOUNTER and
 * the long in a RawINT64, both fixed for the builder's life. send then passes them with the client
 * index and sequence number to sendRequest, without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncSetCounterRequest;

public class SyncSetCounterBuilder extends BuilderBase {
    private final RawCOUNTER counter;
    private final RawINT64 value;

    /**
     * The value is a Java long, so the full signed 64-bit range reaches RawINT64, for example -1
     * or Long.MAX_VALUE.
     */
    public SyncSetCounterBuilder(XServerClient client, int counterID, long value) {
        super(client);
        this.counter = new RawCOUNTER(counterID);
        this.value = new RawINT64(value);

    }

    /**
     * Repeated calls send the same counter and value again, each under a newly fetched sequence
     * number.
     */
    public void send() {
        RawSyncSetCounterRequest request =
                new RawSyncSetCounterRequest(client.getClientIndex(), client.getNextSequenceNumber(), this.counter, this.value);
        client.sendRequest(request);
    }
}
