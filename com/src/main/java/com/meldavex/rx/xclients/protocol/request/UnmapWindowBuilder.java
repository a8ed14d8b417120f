/*
 * Builds and sends a request that unmaps one window, whose ID is fixed in a final field at
 * construction. send() attaches the client index and the next sequence number and sends the
 * request without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawUnmapWindowRequest;

public class UnmapWindowBuilder extends BuilderBase {
    private final RawWINDOW wid;
    public UnmapWindowBuilder(XServerClient aClient, int windowID) {
        super(aClient);
        wid = new RawWINDOW(windowID);
    }

    public void send() {
        RawUnmapWindowRequest req = new RawUnmapWindowRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(), wid);
        client.sendRequest(req);
    }
}
