/*
 * Error without parameters; its only behavior is returning the fixed key
 * ERROR_UserOrPasswordIncorrect from getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class UserOrPasswordIncorrectError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_UserOrPasswordIncorrect";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
