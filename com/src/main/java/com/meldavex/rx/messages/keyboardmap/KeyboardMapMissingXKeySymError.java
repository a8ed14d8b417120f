/*
 * Error message naming an X keysym and the macro in which it is missing. Both strings are returned
 * as parameters, keysym first, and both must match, together with RXError's equals, for two
 * instances to be equal.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class KeyboardMapMissingXKeySymError extends RXError {
    private static final @NotNull String KEY = "ERROR_KeyboardMapMissingXKeySymError";

    @NotNull private final String xKeySymName;
    @NotNull private final String macroName;

    public KeyboardMapMissingXKeySymError(final @NotNull String xKeySymName,
                                          final @NotNull String macroName) {
        this.xKeySymName = xKeySymName;
        this.macroName = macroName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The keysym name comes first and the macro name second; callers reading by index rely on
        // that order.
        return new Object[] {xKeySymName, macroName};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        KeyboardMapMissingXKeySymError that = (KeyboardMapMissingXKeySymError) o;

        // A null in either field, despite the annotations, would throw NullPointerException here.
        return xKeySymName.equals(that.xKeySymName) && macroName.equals(that.macroName);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The keysym hash is folded in before the macro hash, so swapping the two strings usually
        // changes the result.
        result = 31 * result + xKeySymName.hashCode();
        result = 31 * result + macroName.hashCode();
        return result;
    }
}
