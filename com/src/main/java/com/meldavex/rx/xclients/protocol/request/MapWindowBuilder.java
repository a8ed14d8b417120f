/*
 * Wraps a window ID at construction and, on send, issues one MapWindow request through sendRequest
 * without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawMapWindowRequest;

public class MapWindowBuilder extends BuilderBase {

    private final RawWINDOW window;

    public MapWindowBuilder(final XServerClient client, final int windowID) {
        super(client);
        window = new RawWINDOW(windowID);
    }

    public void send() {
        // The window is fixed for the builder's life; there are no setters.
        final RawMapWindowRequest request = new RawMapWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(), window);
        client.sendRequest(request);
    }
}
