/*
 * Wraps an RXError as a response-channel message whose getType always reports CLOSE_CONNECTION; it
 * mirrors the request-side close envelope, and the error is stored exactly as passed, with no null
 * check.
 */
package com.meldavex.rx.fsprotocol.envelope;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public final class CloseConnectionResponseEnvelope extends FSResponseChannelEnvelope {

    private final RXError error;

    @NotNull
    public static CloseConnectionResponseEnvelope create(RXError error) {
        return new CloseConnectionResponseEnvelope(error);
    }

    public CloseConnectionResponseEnvelope(RXError error) {
        this.error = error;
    }

    @Override
    public FSResponseType getType() {
        return FSResponseType.CLOSE_CONNECTION;
    }

    public RXError getError() {
        return error;
    }

}
