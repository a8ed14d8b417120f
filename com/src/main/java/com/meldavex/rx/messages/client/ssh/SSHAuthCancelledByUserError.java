/*
 * Signals that the user canceled SSH authentication, supplying only a fixed resource key and
 * holding no fields of its own.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The user canceled SSH authentication.
 */
public class SSHAuthCancelledByUserError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHAuthCancelledByUser";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
