/*
 * Gives the base error class the resource key from which this refusal's text is looked up; all
 * instances share the one constant key.
 */
package com.meldavex.rx.xserver.clientconnector.messages;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An X client was refused: its host is not in the access control list.
 */
public class HostNotAllowedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_HostNotAllowed";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
