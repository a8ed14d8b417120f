/*
 * Signals that the SSH server refused the exec request, supplying only a fixed resource key and no
 * fields of its own.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The SSH server refused the exec request.
 */
public class SSHExecRequestFailedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHExecRequestFailed";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
