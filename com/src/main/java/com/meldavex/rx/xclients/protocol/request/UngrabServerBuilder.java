/*
 * Builds and sends a request that releases the server grab. The request carries only the client
 * index and the next sequence number, and send() returns without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabServerRequest;

public class UngrabServerBuilder extends BuilderBase {
    public UngrabServerBuilder(XServerClient aClient) {
        super(aClient);
    }
    public void send() {
        RawUngrabServerRequest req = new RawUngrabServerRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber()
                );
        client.sendRequest(req);
    }
}
