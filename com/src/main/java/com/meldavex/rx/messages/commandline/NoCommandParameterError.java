/*
 * Parameterless error with no fields; it only returns its fixed resource key and keeps the
 * inherited equality and hashing.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * No command was given.
 */
public class NoCommandParameterError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NoCommandParameter";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
