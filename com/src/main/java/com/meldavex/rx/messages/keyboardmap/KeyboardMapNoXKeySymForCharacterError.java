/*
 * An RXError with a fixed resource key reporting a char and a macro name as two parameters, both
 * of which join the base state in equality and hashing.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A macro character has no X keysym.
 */
public class KeyboardMapNoXKeySymForCharacterError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_KeyboardMapNoXKeySymForCharacter";

    private final char character;
    /**
     * Must not be null; equals and hashCode dereference it.
     */
    @NotNull private final String macroName;

    public KeyboardMapNoXKeySymForCharacterError(final char character, @NotNull final String macroName) {
        this.character = character;
        this.macroName = macroName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The char is boxed to a Character at index 0, with the macro name at index 1.
        return new Object[]{character, macroName};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final KeyboardMapNoXKeySymForCharacterError that = (KeyboardMapNoXKeySymForCharacterError) o;

        return character == that.character && macroName.equals(that.macroName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The char widens to its numeric value, so 'A' adds 65.
        result = 31 * result + character;
        result = 31 * result + macroName.hashCode();
        return result;
    }
}
