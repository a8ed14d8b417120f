/*
 * Carries the definitionType string of an X server definition whose screens are in error as an
 * RXError. getResourceKey returns a fixed key, getParameters wraps the string in a one-element
 * array, and equals and hashCode combine the superclass result with it.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * This error indicates that there was an error with the screens of an xserver definition.
 *
 */
@SuppressWarnings({"ClassNameSameAsAncestorName"})
public class XServerScreensError extends RXError {
    @NotNull
    private final String definitionType;

    private static final String KEY = "ERROR_XServerScreensError";

    public XServerScreensError(@NotNull String definitionType) {
        this.definitionType = definitionType;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {definitionType};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Returns false once RXError's equals disagrees, so the field is compared only when the
        // superclass part matches.
        if (!super.equals(o)) return false;

        XServerScreensError that = (XServerScreensError) o;

        return definitionType.equals(that.definitionType);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + definitionType.hashCode();
        return result;
    }
}
