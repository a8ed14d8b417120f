/*
 * Holds no node address or other data; it only names its resource key and relies on RXError for
 * everything else.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Authentication with the node failed.
 */
public class NodeAuthenticationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NodeAuthentication";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
