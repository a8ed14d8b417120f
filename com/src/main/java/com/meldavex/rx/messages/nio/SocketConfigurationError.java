/*
 * Holds no fields; only the resource key is overridden, so parameters, equality and hashing all
 * come from RXError unchanged.
 */
package com.meldavex.rx.messages.nio;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A socket option could not be set.
 */
public class SocketConfigurationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SocketConfiguration";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
