/*
 * A checked exception for files that cannot be parsed; every constructor takes a message, a cause
 * or both.
 */
package com.meldavex.security.keyfile;

public class InvalidKeyFileException extends Exception {

    public InvalidKeyFileException(String message) {
        super(message);
    }

    public InvalidKeyFileException(Throwable cause) {
        super(cause);
    }

    public InvalidKeyFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
