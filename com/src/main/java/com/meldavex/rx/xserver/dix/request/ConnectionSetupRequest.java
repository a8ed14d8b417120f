/*
 * Completes connection setup for a client: a setup reply is built for it, the client's byte order
 * is recorded from the request, and the reply is sent.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.dix.Client;

import org.jetbrains.annotations.NotNull;

/**
 * The connection setup request is initiated by the client after the connection is established successfully.
 */
@SuppressWarnings("unused")
public final class ConnectionSetupRequest extends Request<RawConnectionSetupRequest> {
    @NotNull
    public static final String VENDOR = "Example Vendor Inc.";
    public static final int MOTION_BUFFER_SIZE = 100;
    public static final int MAX_REQUEST_LENGTH = 65535;

    public ConnectionSetupRequest(final Client client, final RawConnectionSetupRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() {
        IRawReply reply = RawConnectionSetupReply.forClient(client);

        // Only 'B' selects most-significant-byte-first order; any other byte, including values
        // other than 'l', leaves the client in least-significant-byte-first order, because this
        // class does no byte-order check.
        client.setMSBByteOrder(raw.rawByteOrder.rawByteOrder == 'B');

        sendReply(reply);
    }
}
