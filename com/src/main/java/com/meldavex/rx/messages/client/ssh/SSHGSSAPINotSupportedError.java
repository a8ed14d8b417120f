/*
 * Signals that GSSAPI authentication is not supported, returning a fixed resource key and holding
 * no data of its own.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * GSSAPI authentication is not supported.
 */
public class SSHGSSAPINotSupportedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHGSSAPINotSupported";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
