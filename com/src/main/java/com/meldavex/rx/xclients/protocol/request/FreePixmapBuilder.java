/*
 * Sends a free-pixmap request through the client for the pixmap ID fixed at construction. There
 * are no setters, and each send call builds a new request object with the client's index and next
 * sequence number.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawFreePixmapRequest;

public class FreePixmapBuilder extends BuilderBase {

    private final RawPIXMAP pid;

    public FreePixmapBuilder(XServerClient client, int pixmapID) {
        super(client);
        this.pid = new RawPIXMAP(pixmapID);
    }

    public void send() {
        RawFreePixmapRequest request = new RawFreePixmapRequest(this.client.getClientIndex(), this.client.getNextSequenceNumber(), this.pid);
        this.client.sendRequest(request);
    }
    
}
