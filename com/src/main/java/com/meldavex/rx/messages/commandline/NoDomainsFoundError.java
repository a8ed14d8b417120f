/*
 * Error without parameters or fields, overriding only the resource key lookup with one constant
 * key.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * No domains were found.
 */
public class NoDomainsFoundError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NoDomainsFound";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
