/*
 * Gives the base error class the resource key from which this message's text is looked up; all
 * instances share the one constant key.
 */
package com.meldavex.rx.xserver.clientconnector.messages;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An X client cannot connect: the server has no client slot left for it.
 */
public class TooManyClientsError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_TooManyClients";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
