/*
 * An exception that carries an int reason beside its message and optional cause. The reason is
 * fixed at construction, and getReason hands it to whoever closes the session.
 */
package com.meldavex.ssh.exception;

/**
 * Base of the exceptions that end an SSH session. The reason is an SSH_DISCONNECT_* code of
 * RFC 4253 11.1 (see DisconnectMessage) or a code of the throwing layer, e.g. 101 to 109 for the
 * proxy handlers.
 */
public class DisconnectException extends Exception {

    private final int reason;

    public DisconnectException(int reason, String message) {
        super(message);
        this.reason = reason;
    }

    public DisconnectException(int reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
