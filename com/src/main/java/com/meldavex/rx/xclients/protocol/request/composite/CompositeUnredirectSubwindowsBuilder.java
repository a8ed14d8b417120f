/*
 * Sends a Composite unredirect-subwindows request for one window; it reuses the redirect base so
 * the same update mode field and setters apply.
 */
package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeUnredirectSubwindowsRequest;

public class CompositeUnredirectSubwindowsBuilder extends CompositeRedirectBuilderBase {
    public CompositeUnredirectSubwindowsBuilder(XServerClient client, int window) {
        super(client, new RawWINDOW(window));
    }

    @Override
    public void send() {
        // The update mode sent here must match what the caller intends, since it defaults to the
        // Automatic ordinal.
        RawCompositeUnredirectSubwindowsRequest request = new RawCompositeUnredirectSubwindowsRequest(client.getClientIndex(), client.getNextSequenceNumber(), window, update);
        client.sendRequest(request);
    }
}
