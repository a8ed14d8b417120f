/*
 * Holds one window ID wrapped as RawWINDOW and, on send, issues a single GetWindowAttributes
 * request and blocks for its reply, which is cast to the concrete reply type.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetWindowAttributesReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetWindowAttributesRequest;

/**
 * Returns the current attributes of a window.
 */
public class GetWindowAttributesBuilder extends BuilderBase {

    private final RawWINDOW window;

    public GetWindowAttributesBuilder(final XServerClient client, final int windowID) {
        super(client);
        window = new RawWINDOW(windowID);
    }

    /**
     * Blocks until the reply arrives.
     */
    public RawGetWindowAttributesReply send() {
        // The window is fixed at construction and there are no setters, so a builder always
        // queries the same window.
        final RawGetWindowAttributesRequest request = new RawGetWindowAttributesRequest(client.getClientIndex(), client.getNextSequenceNumber(), window);
        return (RawGetWindowAttributesReply) client.sendSynchronousRequest(request);
    }
}
