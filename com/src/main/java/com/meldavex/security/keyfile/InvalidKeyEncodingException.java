/*
 * A checked exception signalling key data or encryption parameters that cannot be parsed or used.
 */
package com.meldavex.security.keyfile;

public class InvalidKeyEncodingException extends Exception {
    public InvalidKeyEncodingException() {
    }

    public InvalidKeyEncodingException(String message) {
        super(message);
    }

    public InvalidKeyEncodingException(Throwable cause) {
        super(cause);
    }

    public InvalidKeyEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
