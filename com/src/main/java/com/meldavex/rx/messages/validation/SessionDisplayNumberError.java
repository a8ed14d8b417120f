/*
 * Carries the name of a session definition with an invalid display number as an RXError.
 * getParameters wraps that name in a one-element array alongside a fixed resource key, and equals
 * and hashCode combine the superclass result with the name.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error to indicate that an invalid display number was used in a session definition.
 *
 */
public class SessionDisplayNumberError extends RXError {
    @NotNull
    private final String definitionName;

    private static final String KEY = "ERROR_InvalidDisplayNumberError";

    public SessionDisplayNumberError(@NotNull String definitionName) {
        this.definitionName = definitionName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {definitionName};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SessionDisplayNumberError that = (SessionDisplayNumberError) o;

        // Case matters: names that differ only in letter case make the errors unequal.
        return definitionName.equals(that.definitionName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + definitionName.hashCode();
        return result;
    }
}
