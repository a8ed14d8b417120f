/*
 * Sends a Composite get-overlay-window request for one window and returns the server's reply. The
 * window id is wrapped in RawWINDOW at construction, and each send builds a new request with the
 * client index and next sequence number before passing it to sendSynchronousRequest.
 */
package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.composite.RawCompositeGetOverlayWindowReply;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeGetOverlayWindowRequest;

public class CompositeGetOverlayWindowBuilder extends BuilderBase {
    private final RawWINDOW window;

    public CompositeGetOverlayWindowBuilder(XServerClient client, int window) {
        super(client);
        this.window = new RawWINDOW(window);
    }

    public RawCompositeGetOverlayWindowReply send() {
        RawCompositeGetOverlayWindowReply reply;
        RawCompositeGetOverlayWindowRequest request = new RawCompositeGetOverlayWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(), window);

        // The cast means a result of any other type throws ClassCastException here rather than
        // reaching the caller.
        reply = (RawCompositeGetOverlayWindowReply) client.sendSynchronousRequest(request);
        return reply;
    }
}
