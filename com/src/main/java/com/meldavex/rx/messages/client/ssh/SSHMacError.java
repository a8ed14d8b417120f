/*
 * Signals that an SSH MAC check failed, supplying only a fixed resource key and holding no data.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An SSH MAC check failed.
 */
public class SSHMacError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHMac";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
