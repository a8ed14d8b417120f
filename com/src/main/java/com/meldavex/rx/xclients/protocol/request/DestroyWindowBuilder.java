/*
 * Sends a destroy-window request for one window ID, fixed at construction, through the client;
 * each send builds a new request object with the client's index and next sequence number.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawDestroyWindowRequest;

public class DestroyWindowBuilder extends BuilderBase {

    private final RawWINDOW wid;

    public DestroyWindowBuilder(XServerClient client, int windowID) {
        super(client);
        this.wid = new RawWINDOW(windowID);
    }

    public void send() {
        RawDestroyWindowRequest request = new RawDestroyWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(), wid);
        client.sendRequest(request);
    }

}
