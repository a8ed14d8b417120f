/*
 * Error type with no state, distinguished only by the resource key ERROR_ServerCommunication it
 * returns.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class ServerCommunicationError extends RXError {
    @NotNull private static final String KEY = "ERROR_ServerCommunication";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
