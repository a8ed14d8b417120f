/*
 * Checked exception for GSSAPI failures, with a message and an optional underlying cause.
 */
package com.meldavex.ssh.identity;

public class GssapiException extends Exception {

    public GssapiException(String message) {
        super(message);
    }

    public GssapiException(String message, Throwable e) {
        super(message, e);
    }

}
