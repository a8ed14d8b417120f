/*
 * Parameterless error that adds no state; its one override returns a fixed resource key shared by
 * every instance.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * No domain address was given.
 */
public class NoDomainAddressParameterError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NoDomainAddressParameter";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
