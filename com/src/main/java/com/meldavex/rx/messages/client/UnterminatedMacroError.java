/*
 * Supplies a fixed error key, with the macro as the single parameter, and extends the superclass's
 * equality and hash with that macro.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A macro in the command has no closing delimiter.
 */
public class UnterminatedMacroError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_UnterminatedMacro";

    @NotNull private final String macro;

    public UnterminatedMacroError(@NotNull final String macro) {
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
        // Superclass state is compared before the macro, so equality needs both to match.
        if (!super.equals(o)) return false;

        final UnterminatedMacroError that = (UnterminatedMacroError) o;

        // macro must be non-null; neither equals nor hashCode checks it for null.
        return macro.equals(that.macro);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + macro.hashCode();
        return result;
    }
}
