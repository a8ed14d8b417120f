/*
 * Parameterless error message; its single override supplies the resource key
 * ERROR_ConflictingFactoryDefaults and adds nothing else.
 */
package com.meldavex.rx.messages.javatuner;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class ConflictingFactoryDefaultsError extends RXError {
    private static final @NotNull String KEY = "ERROR_ConflictingFactoryDefaults";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
