/*
 * Signals that the SSH server rejected the user name, supplying only a fixed resource key; the
 * name itself is not kept.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The SSH server rejected the user name.
 */
public class SSHIllegalUserNameError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHIllegalUserName";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
