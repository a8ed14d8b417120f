/*
 * Signals that the SSH server does not let this host connect, giving only a fixed resource key
 * with no fields of its own.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The SSH server does not allow this host to connect.
 */
public class SSHHostNotAllowedToConnectError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHHostNotAllowedToConnect";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
