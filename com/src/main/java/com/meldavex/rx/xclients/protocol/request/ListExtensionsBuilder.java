/*
 * Builds an argument-less ListExtensions request and sends it with sendSynchronousRequest, casting
 * the reply to RawListExtensionsReply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.reply.RawListExtensionsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawListExtensionsRequest;

/**
 * Returns the names of the extensions the server supports.
 */
public class ListExtensionsBuilder extends BuilderBase {

    public ListExtensionsBuilder(final XServerClient client) {
        super(client);
    }

    /**
     * Blocks until the reply arrives.
     */
    public RawListExtensionsReply send() {
        // The builder holds no state, so each call makes and sends a new request and it can be
        // reused for a later query.
        final RawListExtensionsRequest request = new RawListExtensionsRequest(client.getClientIndex(), client.getNextSequenceNumber());
        return (RawListExtensionsReply) client.sendSynchronousRequest(request);
    }
}
