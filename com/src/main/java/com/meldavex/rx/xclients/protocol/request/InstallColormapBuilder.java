/*
 * Wraps one colormap ID in a RawCOLORMAP at construction and, on send, issues a single
 * InstallColormap request through sendRequest, returning nothing.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawInstallColormapRequest;

public class InstallColormapBuilder extends BuilderBase {

    private final RawCOLORMAP colormap;

    public InstallColormapBuilder(final XServerClient client, final int colormapID) {
        super(client);
        colormap = new RawCOLORMAP(colormapID);
    }

    public void send() {
        // Client index and sequence number are read when send runs.
        final RawInstallColormapRequest request = new RawInstallColormapRequest(client.getClientIndex(), client.getNextSequenceNumber(), colormap);
        client.sendRequest(request);
    }
}
