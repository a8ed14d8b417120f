/*
 * Defines nothing beyond its resource key, so every instance carries the same key and otherwise
 * behaves as a plain RXError.
 */
package com.meldavex.rx.messages.rweb;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Authentication with the web proxy failed.
 */
public class RWebProxyAuthenticationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_RWebProxyAuthentication";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
