/*
 * Carries one keyboard map name, kept in schemeName, as an RXError. getResourceKey returns a fixed
 * key, getParameters returns a one-element array with that name, and equals and hashCode combine
 * the superclass result with it.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * This error indicates that a keyboard map contains invalid data.
 *
 */
@SuppressWarnings({"ClassNameSameAsAncestorName"})
public class KeyboardMapSyntaxError extends RXError {
    @NotNull
    private final String schemeName;

    private static final String KEY = "ERROR_KeyboardMapSyntaxError";

    public KeyboardMapSyntaxError(@NotNull String schemeName) {
        this.schemeName = schemeName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // A new array is created on each call, so changing it does not alter the stored name.
        return new Object[] {schemeName};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        KeyboardMapSyntaxError that = (KeyboardMapSyntaxError) o;

        return schemeName.equals(that.schemeName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + schemeName.hashCode();
        return result;
    }
}
