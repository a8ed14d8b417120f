package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

/**
 * Exception for handling xim protocol errors.
 **/
public class XIMProtocolException extends Exception {

    /**
     * Checked exception, so callers must catch or declare it. It carries only a message.
     */
    public XIMProtocolException(String message) {
        super(message);
    }

}
