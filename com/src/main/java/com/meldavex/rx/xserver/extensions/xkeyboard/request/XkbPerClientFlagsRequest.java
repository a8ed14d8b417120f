/*
 * Handles the per-client flags request by checking the negotiated version and replying with fixed
 * values, without reading the request's fields or storing any per-client setting.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbPerClientFlagsReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbPerClientFlagsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class XkbPerClientFlagsRequest extends XkbExtensionRequest<RawXkbPerClientFlagsRequest> {

    public XkbPerClientFlagsRequest(final Client client, @NotNull final RawXkbPerClientFlagsRequest rawRequest) {
        super(client, rawRequest);
    }

    /**
     * {@inheritDoc}
     * @throws ErrorException*/
    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);

        // The four value fields after the client index and sequence number are all zero, so every
        // client receives the same reply whatever it asked to change.
        final RawXkbPerClientFlagsReply reply = new RawXkbPerClientFlagsReply(
                getClientIndex(),
                getSequenceNumber(),
                0,
                0,
                0,
                0);

        sendReply(reply);
    }
}
