/*
 * Sends a GrabServer request, which takes no arguments, through sendRequest; send returns nothing
 * and builds a new request with the client index and sequence number read at that moment.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabServerRequest;

public class GrabServerBuilder extends BuilderBase {

    public GrabServerBuilder(final XServerClient client) {
        super(client);
    }

    public void send() {
        final RawGrabServerRequest request = new RawGrabServerRequest(client.getClientIndex(), client.getNextSequenceNumber());
        client.sendRequest(request);
    }
}
