package com.meldavex.ssh.client.hostauth;

/**
 * Thrown when the known_hosts file is malformed and cannot be read.
 *
 */
public final class InvalidKnownHostsFileException extends Exception {

    /**
     * Creates an {@code InvalidKnownHostsFileException} object with no detail message.
     */
    public InvalidKnownHostsFileException() {
    }

    /**
     * Creates an {@code InvalidKnownHostsFileException} object with detail message.
     * @param message the detail message.
     */
    public InvalidKnownHostsFileException(String message) {
        super(message);
    }

    /**
     * Creates an {@code InvalidKnownHostsFileException} object with the specified cause.
     *
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public InvalidKnownHostsFileException(Throwable cause) {
        // With only a cause, the detail message becomes the cause's toString(), or null when the
        // cause is null.
        super(cause);
    }

    /**
     * Creates an {@code InvalidKnownHostsFileException} with the specified detail message
     * and cause.
     *
     * @param message the detail message.
     * @param cause   the cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public InvalidKnownHostsFileException(String message, Throwable cause) {
        // The message is kept as given and is not derived from the cause.
        super(message, cause);
    }

}
