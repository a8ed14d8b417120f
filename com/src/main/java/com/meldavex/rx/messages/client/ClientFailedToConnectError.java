package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when a client failed to connect.
 */
public class ClientFailedToConnectError extends RXError {
    /**
     * Parameterless; instances compare equal through the class-based equality in RXMsg.
     */
    @NotNull
    private static final String KEY = "ERROR_ClientFailedToConnect";

    protected String getResourceKey() {
        return KEY;
    }

}
