/*
 * Signals a failure of SSH compression, supplying only a fixed resource key and holding no fields
 * of its own.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * SSH compression failed.
 */
public class SSHCompressionError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHCompression";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
