/*
 * Error without parameters; its only behavior is returning the fixed key
 * ERROR_DomainConnectionLost from getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class DomainConnectionLostError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_DomainConnectionLost";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
