/*
 * Signals that the SSH key exchange failed, supplying only a fixed resource key and no fields of
 * its own.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The SSH key exchange failed.
 */
public class SSHKeyExchangeFailedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHKeyExchangeFailed";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
