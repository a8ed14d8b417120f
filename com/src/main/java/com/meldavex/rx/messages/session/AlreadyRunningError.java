/*
 * Error type with no state of its own, identified only by the fixed resource key
 * ERROR_AlreadyRunning.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class AlreadyRunningError extends RXError {
    @NotNull private static final String KEY = "ERROR_AlreadyRunning";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
