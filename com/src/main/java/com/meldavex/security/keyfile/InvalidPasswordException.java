/*
 * A checked exception, so code that decrypts must catch or declare it; the four constructors
 * mirror those of Exception.
 */
package com.meldavex.security.keyfile;

/**
 * Thrown when a key file cannot be decrypted with the given password.
 */
public class InvalidPasswordException extends Exception {

    public InvalidPasswordException() {
    }

    public InvalidPasswordException(String message) {
        super(message);
    }

    public InvalidPasswordException(Throwable cause) {
        super(cause);
    }

    public InvalidPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
