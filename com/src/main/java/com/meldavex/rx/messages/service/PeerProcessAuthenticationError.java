/*
 * Parameterless error for a peer process that failed authentication; it overrides only the
 * resource key, leaving everything else to the base class.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Authentication of a peer process failed.
 */
public class PeerProcessAuthenticationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_PeerProcessAuthentication";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
