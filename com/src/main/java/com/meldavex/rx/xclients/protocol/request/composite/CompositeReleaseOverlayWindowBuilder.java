/*
 * Sends a Composite release-overlay-window request for one window and returns without a reply. The
 * window id is wrapped in RawWINDOW at construction and reused by each send.
 */
package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeReleaseOverlayWindowRequest;

public class CompositeReleaseOverlayWindowBuilder extends BuilderBase {
    private final RawWINDOW window;

    public CompositeReleaseOverlayWindowBuilder(XServerClient client, int window) {
        super(client);
        this.window = new RawWINDOW(window);
    }

    public void send() {
        // Each call builds a new request and takes a new sequence number, so calling send twice
        // sends two separate requests.
        RawCompositeReleaseOverlayWindowRequest request = new RawCompositeReleaseOverlayWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(), window);
        client.sendRequest(request);
    }
}
