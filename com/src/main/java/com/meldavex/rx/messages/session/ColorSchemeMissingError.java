/*
 * Error carrying the server name and color scheme name involved, returned as parameters next to
 * the fixed key ERROR_ColorSchemeMissing. Value-based equality and hashing make two instances with
 * the same names compare equal.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class ColorSchemeMissingError extends RXError {
    @NotNull private static final String KEY = "ERROR_ColorSchemeMissing";

    @NotNull private final String serverName;
    @NotNull private final String schemeName;

    public ColorSchemeMissingError(@NotNull final String serverName, @NotNull final String schemeName) {
        super();
        this.serverName = serverName;
        this.schemeName = schemeName;
    }

    @Override
    protected String getResourceKey() {
        return ColorSchemeMissingError.KEY;
    }

    /**
     * Order is fixed: server name at position 0, scheme name at position 1.
     */
    @Override
    protected Object[] getParameters() {
        return new Object[]{serverName, schemeName};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ColorSchemeMissingError that = (ColorSchemeMissingError) o;

        // Both names must be non-null, as annotated, because these calls dereference them without
        // a check.
        if (!serverName.equals(that.serverName)) return false;
        if (!schemeName.equals(that.schemeName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A 31-multiplier fold over the super hash, then serverName, then schemeName, covering the
        // same fields equals compares.
        result = 31 * result + serverName.hashCode();
        result = 31 * result + schemeName.hashCode();
        return result;
    }
}
