/*
 * Sends a free-colormap request through the client for the colormap ID given at construction.
 * Nothing can change after construction, and each send builds a new request object with the
 * client's index and next sequence number.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawFreeColormapRequest;

public class FreeColormapBuilder extends BuilderBase {

    private final RawCOLORMAP mid;

    public FreeColormapBuilder(XServerClient client, int colormapID) {
        super(client);
        this.mid = new RawCOLORMAP(colormapID);
    }

    public void send() {
        RawFreeColormapRequest request = new RawFreeColormapRequest(this.client.getClientIndex(), this.client.getNextSequenceNumber(), this.mid);
        this.client.sendRequest(request);
    }

}
