package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when a client is the target of a client request but the session is not configured to handle any clients
 */
public class SessionNotConfiguredForRemoteClientsError extends RXError {
    /**
     * No parameters, so every instance renders the same text and all instances compare equal.
     */
    @NotNull
    private static final String KEY = "ERROR_SessionNotConfiguredForRemoteClients";

    protected String getResourceKey() {
        return KEY;
    }

}
