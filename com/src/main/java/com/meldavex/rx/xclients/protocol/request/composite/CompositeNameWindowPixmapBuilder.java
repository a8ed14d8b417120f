package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeNameWindowPixmapRequest;

/**
 * Name the Pixmap that contains the Window's current contents. This Pixmap is
 * only valid while the Window's redirected status is TRUE.
 */
public class CompositeNameWindowPixmapBuilder extends BuilderBase {
    private final RawWINDOW window;
    private final RawPIXMAP pixmap;

    /**
     * The window and pixmap ids are wrapped once and are final, so every send names the same pair.
     */
    public CompositeNameWindowPixmapBuilder(XServerClient client, int window, int pixmap) {
        super(client);
        this.window = new RawWINDOW(window);
        this.pixmap = new RawPIXMAP(pixmap);
    }


    /**
     * No reply is returned; the request goes through the plain send path, not the synchronous one.
     */
    public void send() {

        RawCompositeNameWindowPixmapRequest request = new RawCompositeNameWindowPixmapRequest(client.getClientIndex(), client.getNextSequenceNumber(), window, pixmap);
        client.sendRequest(request);
    }
}
