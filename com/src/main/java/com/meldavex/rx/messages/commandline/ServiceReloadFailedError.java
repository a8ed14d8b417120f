/*
 * Error without parameters; its one override returns a fixed resource key, and it keeps the
 * inherited equality and hashing.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The service could not reload its configuration.
 */
public class ServiceReloadFailedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ServiceReloadFailed";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
