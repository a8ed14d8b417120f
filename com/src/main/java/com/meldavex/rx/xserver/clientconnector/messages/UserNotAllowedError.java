/*
 * Supplies the base error class with the resource key for this refusal's text; every instance
 * returns the same constant.
 */
package com.meldavex.rx.xserver.clientconnector.messages;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An X client was refused: its user is not authorized to connect.
 */
public class UserNotAllowedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_UserNotAllowed";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
