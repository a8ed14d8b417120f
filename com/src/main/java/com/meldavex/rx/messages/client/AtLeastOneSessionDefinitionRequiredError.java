package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when you try and create a remote client without specifying any session definitions
 */
public class AtLeastOneSessionDefinitionRequiredError extends RXError {
    /**
     * No parameters, so every instance renders the same text and all instances compare equal.
     */
    @NotNull
    private static final String KEY = "ERROR_AtLeastOneSessionDefinitionRequired";

    protected String getResourceKey() {
        return KEY;
    }

}
