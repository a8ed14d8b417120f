package com.meldavex.ssh.client.hostauth;

/**
 * Thrown by an instance of
 * {@link HostKeyVerifier}
 * to indicate that the key presented by a remote host could not be verified.
 *
 */
public class HostKeyVerificationException extends Exception {

    /**
     * Constructs a {@code HostKeyVerificationException} with no detailed message.
     */
    public HostKeyVerificationException() {
        super();
    }

    /**
     * Constructs a {@code HostKeyVerificationException} with the specified detailed message.
     *
     * @param message the detailed message.
     */
    public HostKeyVerificationException(String message) {
        super(message);
    }

    /**
     * Constructs a {@code HostKeyVerificationException} with the specified cause.
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public HostKeyVerificationException(Throwable cause) {
        // With only a cause, the detail message becomes the cause's toString(), or null when the
        // cause is null.
        super(cause);
    }

    /**
     * Constructs a {@code HostKeyVerificationException} with the specified detailed message
     * and cause.
     * @param message the detailed message.
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public HostKeyVerificationException(String message, Throwable cause) {
        // The message is kept as given and is not derived from the cause.
        super(message, cause);
    }

}
