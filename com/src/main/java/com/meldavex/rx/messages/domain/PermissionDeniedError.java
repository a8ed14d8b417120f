/*
 * Error without parameters; its only behavior is returning the fixed key ERROR_PermissionDenied
 * from getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class PermissionDeniedError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_PermissionDenied";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
