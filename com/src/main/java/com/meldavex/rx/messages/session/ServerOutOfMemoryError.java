/*
 * Stateless error with key ERROR_ServerOutOfMemory; unlike most errors here, isAlwaysLogged is
 * overridden to return true.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class ServerOutOfMemoryError extends RXError {
    @NotNull private static final String KEY = "ERROR_ServerOutOfMemory";

    @Override
    public boolean isAlwaysLogged() {
        return true;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
