/*
 * Wraps a selection atom ID in a RawATOM at construction and, on send, builds one
 * GetSelectionOwner request and waits for the reply through the client's synchronous path.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetSelectionOwnerReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetSelectionOwnerRequest;

/**
 * Returns the window that currently owns the given selection, or 0 (None).
 */
public class GetSelectionOwnerBuilder extends BuilderBase {

    private final RawATOM selection;

    public GetSelectionOwnerBuilder(final XServerClient client, final int selectionAtom) {
        super(client);
        selection = new RawATOM(selectionAtom);
    }

    /**
     * Blocks until the reply arrives.
     */
    public RawGetSelectionOwnerReply send() {
        // Client index and sequence number come from the client at send time, so they are not
        // fixed when the builder is made.
        final RawGetSelectionOwnerRequest request = new RawGetSelectionOwnerRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                selection);
        return (RawGetSelectionOwnerReply) client.sendSynchronousRequest(request);
    }
}
