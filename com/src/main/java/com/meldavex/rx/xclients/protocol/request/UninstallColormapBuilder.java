/*
 * Builds and sends a request that uninstalls one colormap, given by ID. The ID is wrapped once in
 * the constructor and the field is final, so a builder always targets the same colormap. send()
 * adds the client index and the next sequence number and does not wait for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawUninstallColormapRequest;

public class UninstallColormapBuilder extends BuilderBase {
    private final RawCOLORMAP colormap;
    public UninstallColormapBuilder(XServerClient aClient,int aColormapID) {
        super(aClient);
        colormap = new RawCOLORMAP(aColormapID);
    }
    public void send() {
        RawUninstallColormapRequest req = new RawUninstallColormapRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                colormap
                );
        client.sendRequest(req);
    }
}
