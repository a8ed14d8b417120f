/*
 * As an IOException, an encode failure travels through the same throws clauses and catch blocks as
 * stream errors. It has the usual four constructor forms for message and cause.
 */
package com.meldavex.pkid.protocol;

import java.io.IOException;

/**
 * The exception thrown when a protocol object cannot be encoded.
 */
public class EncodingException extends IOException {

    public EncodingException() {
    }

    public EncodingException(final String message) {
        super(message);
    }

    public EncodingException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public EncodingException(final Throwable cause) {
        super(cause);
    }
}
