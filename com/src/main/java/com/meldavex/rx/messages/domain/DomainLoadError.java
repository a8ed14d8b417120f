/*
 * Error without parameters; its only behavior is returning the fixed key ERROR_DomainLoad from
 * getResourceKey.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class DomainLoadError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_DomainLoad";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
