/*
 * Builds a GetInputFocus request, which takes no arguments, and sends it through the client's
 * synchronous path, casting the reply it gets back to RawGetInputFocusReply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetInputFocusReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetInputFocusRequest;

/**
 * Returns the current focus window and its revert-to state.
 */
public class GetInputFocusBuilder extends BuilderBase {

    public GetInputFocusBuilder(final XServerClient client) {
        super(client);
    }

    /**
     * Blocks until the reply arrives.
     */
    public RawGetInputFocusReply send() {
        // Client index and sequence number are read from the client when send runs, not when the
        // builder is made.
        final RawGetInputFocusRequest request = new RawGetInputFocusRequest(client.getClientIndex(), client.getNextSequenceNumber());
        return (RawGetInputFocusReply) client.sendSynchronousRequest(request);
    }
}
