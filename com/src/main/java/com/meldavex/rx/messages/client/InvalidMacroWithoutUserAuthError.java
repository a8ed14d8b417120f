/*
 * Supplies a fixed error key, with the macro as the single parameter, and extends the superclass's
 * equality and hash with that macro.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The macro needs user authentication.
 */
public class InvalidMacroWithoutUserAuthError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_InvalidMacroWithoutUserAuth";

    @NotNull private final String macro;

    public InvalidMacroWithoutUserAuthError(@NotNull final String macro) {
        this.macro = macro;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{macro};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass state is compared first, so the same macro under differing superclass state
        // still gives false.
        if (!super.equals(o)) return false;

        final InvalidMacroWithoutUserAuthError that = (InvalidMacroWithoutUserAuthError) o;

        return macro.equals(that.macro);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For a superclass hash of 3 and a macro hash of 10, the result is 31*3+10 = 103; macro
        // must be non-null.
        result = 31 * result + macro.hashCode();
        return result;
    }
}
