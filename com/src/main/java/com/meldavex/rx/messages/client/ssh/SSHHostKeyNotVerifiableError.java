/*
 * Signals that the SSH host key could not be verified, supplying only a fixed resource key and
 * carrying no fields.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The SSH host key could not be verified.
 */
public class SSHHostKeyNotVerifiableError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHHostKeyNotVerifiable";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
