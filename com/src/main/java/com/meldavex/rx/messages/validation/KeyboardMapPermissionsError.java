/*
 * Carries the name of a keyboard map the user may not create as an RXError. It returns a fixed key
 * and a one-element array holding the name from the two RXError hooks, and equals and hashCode
 * combine the superclass result with that name.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error to indicate that the user doesn't have permission to create keyboard maps but tried to anyway.
 *
 */
public class KeyboardMapPermissionsError extends RXError {
    @NotNull
    private final String keyboardMapName;

    private static final String KEY = "ERROR_KeyboardMapPermissionsError";

    public KeyboardMapPermissionsError(@NotNull String keyboardMapName) {
        this.keyboardMapName = keyboardMapName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {keyboardMapName};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass must match exactly, a subclass instance never equals this one, even
        // with the same name.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        KeyboardMapPermissionsError that = (KeyboardMapPermissionsError) o;

        return keyboardMapName.equals(that.keyboardMapName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + keyboardMapName.hashCode();
        return result;
    }
}
