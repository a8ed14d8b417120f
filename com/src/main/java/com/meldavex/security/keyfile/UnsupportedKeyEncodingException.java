/*
 * Subtype of InvalidKeyEncodingException, so any handler for the parent also catches it. Each
 * constructor passes whatever message and cause it takes to the matching parent constructor.
 */
package com.meldavex.security.keyfile;

public class UnsupportedKeyEncodingException extends InvalidKeyEncodingException {

    public UnsupportedKeyEncodingException() {
    }

    public UnsupportedKeyEncodingException(String message) {
        super(message);
    }

    public UnsupportedKeyEncodingException(Throwable cause) {
        super(cause);
    }

    public UnsupportedKeyEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
