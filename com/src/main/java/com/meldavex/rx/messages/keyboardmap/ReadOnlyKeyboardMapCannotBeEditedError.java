/*
 * Reports an attempt to edit a keyboard map that is read-only; it supplies only a fixed resource
 * key and has no parameters.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A read-only keyboard map cannot be edited.
 */
public class ReadOnlyKeyboardMapCannotBeEditedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ReadOnlyKeyboardMapCannotBeEdited";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
