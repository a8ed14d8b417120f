/*
 * Signals that the SSH connection was lost, giving the base class a fixed resource key and
 * carrying no other data.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The SSH connection was lost.
 */
public class SSHConnectionLostError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHConnectionLost";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
