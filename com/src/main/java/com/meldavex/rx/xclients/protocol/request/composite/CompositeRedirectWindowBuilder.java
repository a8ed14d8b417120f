/*
 * Sends a Composite redirect-window request for one window with the base class's update mode,
 * returning nothing to the caller.
 */
package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeRedirectWindowRequest;

public class CompositeRedirectWindowBuilder extends CompositeRedirectBuilderBase {
    public CompositeRedirectWindowBuilder(XServerClient client, int windowId) {
        super(client, new RawWINDOW(windowId));
    }

    @Override
    public void send() {
        // Uses whatever update value the setters left, or the Automatic ordinal if neither was
        // called.
        RawCompositeRedirectWindowRequest request = new RawCompositeRedirectWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(), window, update);
        client.sendRequest(request);
    }
}
