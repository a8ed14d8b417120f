/*
 * Carries the duplicated color scheme name as an RXError. getResourceKey returns a fixed key,
 * getParameters wraps the name in a one-element array, and equals and hashCode combine the
 * superclass result with the name.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error to indicate that a color scheme name is a duplicate.
 *
 */
public class ColorSchemeDuplicateError extends RXError {
    @NotNull
    private final String schemeName;

    private static final String KEY = "ERROR_ColorSchemeDuplicate";

    public ColorSchemeDuplicateError(@NotNull String schemeName) {
        this.schemeName = schemeName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {schemeName};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ColorSchemeDuplicateError that = (ColorSchemeDuplicateError) o;

        // There is no null check here, so a null name passed despite @NotNull would throw
        // NullPointerException.
        return schemeName.equals(that.schemeName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a superclass hash of 1 and a name hash of 5 give 31*1+5 = 36.
        result = 31 * result + schemeName.hashCode();
        return result;
    }
}
