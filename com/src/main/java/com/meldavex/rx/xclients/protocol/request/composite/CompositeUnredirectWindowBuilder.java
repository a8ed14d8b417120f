/*
 * Sends a Composite unredirect-window request for one window, carrying the update mode held in the
 * shared base class.
 */
package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeUnredirectWindowRequest;

public class CompositeUnredirectWindowBuilder extends CompositeRedirectBuilderBase {
    public CompositeUnredirectWindowBuilder(XServerClient client, int window) {
        super(client, new RawWINDOW(window));
    }

    @Override
    public void send() {

        // Reads window and update at send time; no reply is awaited or returned.
        RawCompositeUnredirectWindowRequest request = new RawCompositeUnredirectWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(), window, update);
        client.sendRequest(request);
    }
}
