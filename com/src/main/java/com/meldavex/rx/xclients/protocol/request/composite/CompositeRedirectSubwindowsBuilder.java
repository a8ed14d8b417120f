/*
 * Sends a Composite redirect-subwindows request for one window, carrying the base class's update
 * mode, without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeRedirectSubwindowsRequest;

public class CompositeRedirectSubwindowsBuilder extends CompositeRedirectBuilderBase {
    public CompositeRedirectSubwindowsBuilder(XServerClient client, int window) {
        super(client, new RawWINDOW(window));
    }

    @Override
    public void send() {

        // update is read here rather than in the constructor, so a setter called any time before
        // send decides the mode sent.
        RawCompositeRedirectSubwindowsRequest request = new RawCompositeRedirectSubwindowsRequest(client.getClientIndex(), client.getNextSequenceNumber(), window, update);
        client.sendRequest(request);
    }
}
