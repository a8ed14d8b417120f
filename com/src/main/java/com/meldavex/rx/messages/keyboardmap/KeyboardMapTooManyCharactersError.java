/*
 * Reports that a keyboard map holds more characters than a limit allows, and carries that limit as
 * its only message parameter. The base type receives a fixed resource key and a one-element
 * parameter array. Equality and hashing combine the base state with the limit.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The keyboard map holds more characters than fit.
 */
public class KeyboardMapTooManyCharactersError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_KeyboardMapTooManyCharacters";

    /**
     * The limit given by the caller, not the number of characters actually found.
     */
    private final int maximum;

    public KeyboardMapTooManyCharactersError(final int maximum) {
        this.maximum = maximum;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{maximum};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final KeyboardMapTooManyCharactersError that = (KeyboardMapTooManyCharactersError) o;

        return maximum == that.maximum;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the limit into the base hash: with a base hash of 1 and a limit of 64, the result
        // is 31 + 64 = 95.
        result = 31 * result + maximum;
        return result;
    }
}
