/*
 * Answers a BigFont QueryVersion with a fixed reply and reads nothing from the raw request.
 */
package com.meldavex.rx.xserver.extensions.bigfont.request;

import com.meldavex.rx.xserver.clientconnector.reply.bigfont.RawBigFontQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.bigfont.RawBigFontQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class BigFontQueryVersionRequest extends BigFontExtensionRequest<RawBigFontQueryVersionRequest> {
    public BigFontQueryVersionRequest(Client client, @NotNull RawBigFontQueryVersionRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Every field after the sequence number is a literal, so the reply differs between calls
        // only in client index and sequence number.
        RawBigFontQueryVersionReply reply = new RawBigFontQueryVersionReply(
                client.getClientIndex(),
                sequenceNumber,
                0,
                1,
                1,
                0,
                0,
                0);

        sendReply(reply);
    }
}
