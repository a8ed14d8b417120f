/*
 * Wraps an RXError as a request-channel message whose getType always reports CLOSE_CONNECTION, so
 * a consumer can tell it apart from other request envelopes; the error is stored exactly as
 * passed, with no null check.
 */
package com.meldavex.rx.fsprotocol.envelope;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public final class CloseConnectionRequestEnvelope extends FSRequestChannelEnvelope {

    private final RXError error;

    @NotNull
    public static CloseConnectionRequestEnvelope create(RXError error) {
        return new CloseConnectionRequestEnvelope(error);
    }

    public CloseConnectionRequestEnvelope(RXError error) {
        this.error = error;
    }

    @Override
    public FSRequestType getType() {
        return FSRequestType.CLOSE_CONNECTION;
    }

    public RXError getError() {
        return error;
    }

}
