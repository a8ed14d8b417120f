/*
 * A parameterless RXError: only its fixed key is defined, and equality, hashing and any parameters
 * are inherited from the base class.
 */
package com.meldavex.rx.messages.rweb;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Timed out waiting for the startup data of the web connection.
 */
public class RWebConnectionTimeout extends RXError {
    @NotNull
    private static final String KEY = "ERROR_RWebConnectionTimeout";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
