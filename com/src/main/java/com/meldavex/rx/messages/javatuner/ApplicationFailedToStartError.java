/*
 * Error message with no parameters; its only override returns the resource key
 * ERROR_ApplicationFailedToStart.
 */
package com.meldavex.rx.messages.javatuner;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class ApplicationFailedToStartError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ApplicationFailedToStart";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
