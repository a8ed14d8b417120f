/*
 * Kinds of response-channel envelope, returned by FSResponseChannelEnvelope.getType for dispatch.
 */
package com.meldavex.rx.fsprotocol.envelope;

public enum FSResponseType {
    OPEN_CONNECTION,
    CLOSE_CONNECTION,
    FONT_SERVER_REPLY,
    FONT_SERVER_ERROR,
    FONT_SERVER_EVENT
}
