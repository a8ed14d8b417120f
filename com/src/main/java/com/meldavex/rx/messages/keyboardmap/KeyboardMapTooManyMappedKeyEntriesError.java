/*
 * Reports that a keyboard map holds more mapped key entries than fit; it supplies only a fixed
 * resource key and takes no parameters.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The keyboard map holds more mapped keys than fit.
 */
public class KeyboardMapTooManyMappedKeyEntriesError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_KeyboardMapTooManyMappedKeyEntries";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
