/*
 * Carries the definitionType string of an X server definition with a font path error as an
 * RXError. getResourceKey returns a fixed key, getParameters wraps the string in a one-element
 * array, and equals and hashCode combine the superclass result with it.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * This error indicates that there was an error with the font path registered for the named xserver definition.
 *
 */
@SuppressWarnings({"ClassNameSameAsAncestorName"})
public class XServerFontPathError extends RXError {
    @NotNull
    private final String definitionType;

    private static final String KEY = "ERROR_XServerFontPathError";

    public XServerFontPathError(@NotNull String definitionType) {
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
        if (!super.equals(o)) return false;

        XServerFontPathError that = (XServerFontPathError) o;

        // A null definitionType passed despite @NotNull would make this line and hashCode throw
        // NullPointerException.
        return definitionType.equals(that.definitionType);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + definitionType.hashCode();
        return result;
    }
}
