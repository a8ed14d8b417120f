/*
 * Decoding failure that carries an integer status alongside the usual message and cause. Each
 * constructor mirrors one of DecodingException and also requires the status, so no instance exists
 * without one; getStatus returns it unchanged.
 */
package com.meldavex.pkid.protocol.request;

import com.meldavex.pkid.protocol.DecodingException;

/**
 * The exception thrown when there is a fatal problem decoding the client request.
 */
public class RequestDecodingException extends DecodingException {
    private final int status;

    public RequestDecodingException(final int status) {
        this.status = status;
    }

    public RequestDecodingException(final int status, final String message) {
        super(message);
        this.status = status;
    }

    public RequestDecodingException(final int status, final String message, final Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public RequestDecodingException(final int status, final Throwable cause) {
        super(cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
