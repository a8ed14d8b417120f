/*
 * Supplies the base error class with the resource key for this message's text; every instance
 * returns the same constant.
 */
package com.meldavex.rx.xserver.clientconnector.messages;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An X client asked for a protocol version other than 11.0.
 */
public class BadProtocolVersionError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_BadProtocolVersion";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
