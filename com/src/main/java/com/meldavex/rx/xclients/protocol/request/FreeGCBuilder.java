/*
 * Sends a free-GC request through the client for the graphics context ID fixed at construction.
 * There are no setters, and each send builds a new request with the client's index and next
 * sequence number.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawFreeGCRequest;

public class FreeGCBuilder extends BuilderBase {

    private final RawGCONTEXT gcid;

    public FreeGCBuilder(XServerClient client, int gcID) {
        super(client);
        this.gcid = new RawGCONTEXT(gcID);
    }

    public void send() {
        RawFreeGCRequest request = new RawFreeGCRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                this.gcid);
        this.client.sendRequest(request);
    }

}
