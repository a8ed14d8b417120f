/*
 * Carries no data of its own: it only supplies a fixed key, leaving parameters, equality and
 * hashing to RXError.
 */
package com.meldavex.rx.messages.nio;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A server socket could not be created.
 */
public class ServerSocketCreationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ServerSocketCreation";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
