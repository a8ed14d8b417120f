/*
 * Carries the name of a color scheme the user may not create as an RXError. The key is fixed,
 * getParameters wraps the name in a one-element array, and equals and hashCode combine the
 * superclass result with the name.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error to indicate that the user doesn't have permission to create color schemes but tried to anyway.
 *
 */
public class ColorSchemePermissionsError extends RXError {
    @NotNull
    private final String colorSchemeName;

    private static final String KEY = "ERROR_XServerColorSchemePermissionsError";

    public ColorSchemePermissionsError(@NotNull String colorSchemeName) {
        // The field is final, so the stored name never changes after construction.
        this.colorSchemeName = colorSchemeName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {colorSchemeName};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Returns false as soon as RXError's equals disagrees, before the name is compared.
        if (!super.equals(o)) return false;

        ColorSchemePermissionsError that = (ColorSchemePermissionsError) o;

        return colorSchemeName.equals(that.colorSchemeName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + colorSchemeName.hashCode();
        return result;
    }
}
