/*
 * Reports that a client socket could not be created; it supplies only a fixed resource key and
 * carries no parameters.
 */
package com.meldavex.rx.messages.nio;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A client socket could not be created.
 */
public class ClientSocketCreationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ClientSocketCreation";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
