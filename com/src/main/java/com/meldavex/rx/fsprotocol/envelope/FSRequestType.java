/*
 * Kinds of request-channel envelope, returned by FSRequestChannelEnvelope.getType so consumers can
 * dispatch.
 */
package com.meldavex.rx.fsprotocol.envelope;

public enum FSRequestType {
    OPEN_CONNECTION,
    CLOSE_CONNECTION,
    FONT_SERVER_REQUEST
}
