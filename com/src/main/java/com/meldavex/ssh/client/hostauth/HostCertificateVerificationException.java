package com.meldavex.ssh.client.hostauth;

/**
 * Thrown by an instance of
 * {@link com.meldavex.ssh.client.hostauth.HostCertificateVerifier}
 * to indicate that the certificate presented by a remote host could not be verified.
 *
 */
public class HostCertificateVerificationException extends Exception {

    /**
     * Constructs a {@code HostCertificateVerificationException} with no detailed message.
     */
    public HostCertificateVerificationException() {
        super();
    }

    /**
     * Constructs a {@code HostCertificateVerificationException} with the specified detailed message.
     *
     * @param message the detailed message.
     */
    public HostCertificateVerificationException(String message) {
        super(message);
    }

    /**
     * Constructs a {@code HostCertificateVerificationException} with the specified cause.
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public HostCertificateVerificationException(Throwable cause) {
        // With only a cause, the detail message becomes the cause's toString(), or null when the
        // cause is null.
        super(cause);
    }

    /**
     * Constructs a {@code HostCertificateVerificationException} with the specified detailed message
     * and cause.
     * @param message the detailed message.
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public HostCertificateVerificationException(String message, Throwable cause) {
        // The message is kept as given and is not derived from the cause.
        super(message, cause);
    }

}
