/*
 * Signals that no SSH authentication method is available, returning a fixed resource key and
 * carrying no fields of its own.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * No SSH authentication method is available.
 */
public class SSHNoAuthMethodsError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHNoAuthMethods";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
