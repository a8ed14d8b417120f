package com.meldavex.pkid.client;

import java.util.Arrays;

/**
 * Certificates can be prevented from being used for many reasons so this exception will provide clients with the
 * mechanism to act on these reasons.
 * <p>
 * This "reason information" comes in two parts.
 * <ol>
 * <li>A result code for the certificate validation request.</li>
 * <li>A series of textural descriptions of the reasons for the validation failure. For example, if the certificate
 * expired then expiration information is returned. If any systemic failure occurs, the reason text may be blank, but
 * the result code will always be present.</li>
 * </ol>
 *
 */
public class InvalidCertificateException extends Exception {
    /**
     * A result code that represents why the certificate was invalid.
     */
    private final int result;

    /**
     * An array of messages that describe in textual format why the certificate is invalid.
     */
    private String[] messages;

    /**
     * Constructs a <code>InvalidCertificateException</code> object with the specified result code and textual messages
     * describing a certificate validation failure.
     *
     * @param result
     *            Result code of the validation failure.
     * @param messages
     *            A list of textual messages describing the certificate validation failure.
     */
    public InvalidCertificateException(final int result, final String[] messages) {
        this.result = result;
        // Null messages stay null: getMessages() then returns null and getMessage() returns "".
        this.messages = null;
        if (messages != null) {
            // The array is copied, so later changes to the caller's array do not reach this
            // exception. The strings themselves are shared.
            this.messages = Arrays.copyOf(messages, messages.length);
        }
    }

    /**
     * Gets the reason for the failure by compiling all textual messages describing the failure. If no messages were
     * generated, this will return an empty string.
     *
     * @return The reason for the failure in a single string.
     */
    @Override
    public String getMessage() {
        // Messages are joined with "; ". For example, {"expired", "revoked"} becomes "expired;
        // revoked". A separator is added only once the buffer is non-empty, so {"", "b"} gives
        // "b". A null element is appended as "null".
        final StringBuffer buffer = new StringBuffer();
        if (this.messages != null) {
            for (int i = 0; i < this.messages.length; i++) {
                if (buffer.length() > 0) {
                    buffer.append("; ");
                }
                buffer.append(this.messages[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * Gets the result from the validation failure.
     *
     * @return The result.
     */
    public int getResult() {
        return this.result;
    }

    /**
     * Gets the list of textual messages describing the validation failure.
     *
     * @return A list of textual messages.
     */
    public String[] getMessages() {
        // Returns the stored array itself, so changes made by the caller show up in later
        // getMessage() calls.
        return this.messages;
    }

}
