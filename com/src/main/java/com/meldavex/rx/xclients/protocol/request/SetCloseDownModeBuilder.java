/*
 * Sends a SetCloseDownMode request carrying the ordinal of the mode given at construction; no
 * reply is awaited.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.request.RawSetCloseDownModeRequest;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;

/**
 * Controls how to close down the connection when a client session
 * ends.
 */
public class SetCloseDownModeBuilder extends BuilderBase {

    private final CloseDownMode mode;

    public SetCloseDownModeBuilder(final XServerClient client, final CloseDownMode mode) {
        super(client);
        this.mode = mode;
    }

    public void send() {
        // The ordinal is the wire value, so the order of CloseDownMode constants fixes the
        // numbers; a null mode throws NullPointerException here, not in the constructor.
        final RawSetCloseDownModeRequest request = new RawSetCloseDownModeRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                mode.ordinal());
        client.sendRequest(request);
    }
}
