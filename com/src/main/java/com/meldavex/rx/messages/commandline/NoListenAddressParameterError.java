/*
 * Parameterless error; it holds no fields and overrides only the resource key method, returning
 * the same constant each time.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * No listen address was given.
 */
public class NoListenAddressParameterError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NoListenAddressParameter";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
