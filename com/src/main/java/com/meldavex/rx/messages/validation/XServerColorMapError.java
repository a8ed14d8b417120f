/*
 * Carries the definitionType string of an X server definition whose color map failed as an
 * RXError. getResourceKey returns a fixed key, getParameters wraps the string in a one-element
 * array, and equals and hashCode combine the superclass result with it.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * This error indicates that there was an error with the color map of an xserver definition.
 *
 */
@SuppressWarnings({"ClassNameSameAsAncestorName"})
public class XServerColorMapError extends RXError {
    @NotNull
    private final String definitionType;

    private static final String KEY = "ERROR_XServerColorMapError";

    public XServerColorMapError(@NotNull String definitionType) {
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
        // Matching getClass exactly keeps subclass instances unequal to this one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        XServerColorMapError that = (XServerColorMapError) o;

        return definitionType.equals(that.definitionType);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a superclass hash of 2 and a field hash of 7 give 31*2+7 = 69.
        result = 31 * result + definitionType.hashCode();
        return result;
    }
}
