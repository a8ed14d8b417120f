/*
 * Holds no fields and overrides only getResourceKey, so two instances differ only by whatever
 * state RXError itself holds.
 */
package com.meldavex.rx.messages.rweb;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * No access token could be acquired.
 */
public class RWebTokenAcquisitionError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_RWebTokenAcquisition";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
