/*
 * As an IOException, a decode failure travels through the same throws clauses and catch blocks as
 * stream errors. It has the usual four constructor forms for message and cause.
 */
package com.meldavex.pkid.protocol;

import java.io.IOException;

/**
 * The exception thrown when a protocol object cannot be decoded.
 */
public class DecodingException extends IOException {

    public DecodingException() {
    }

    public DecodingException(final String message) {
        super(message);
    }

    public DecodingException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public DecodingException(final Throwable cause) {
        super(cause);
    }
}
