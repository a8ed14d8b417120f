/*
 * Error without parameters; its only behavior is returning the fixed key ERROR_PasswordIncorrect
 * from getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class PasswordIncorrectError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_PasswordIncorrect";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
