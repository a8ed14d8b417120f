/*
 * Error message for a macro character that has no matching X keysym. It keeps the XKeySym object
 * itself for equality and hashing, but hands out the keysym's toString text as its first
 * parameter, followed by the macro name.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import org.jetbrains.annotations.NotNull;

public class KeyboardMapMissingXKeySymForCharacterError extends RXError {
    private static final @NotNull String KEY = "ERROR_KeyboardMapMissingXKeySymForCharacter";

    @NotNull private final XKeySym xKeySym;
    @NotNull private final String macroName;

    public KeyboardMapMissingXKeySymForCharacterError(final @NotNull XKeySym xKeySym,
                                                      final @NotNull String macroName) {
        this.xKeySym = xKeySym;
        this.macroName = macroName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The parameter is the keysym's string form, while equals and hashCode use the object, so
        // two keysyms that print alike but are not equal still give unequal errors.
        return new Object[] {xKeySym.toString(), macroName};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        KeyboardMapMissingXKeySymForCharacterError that =
                (KeyboardMapMissingXKeySymForCharacterError) o;

        // Equality relies on XKeySym's own equals for the first field and on plain string equality
        // for the macro name.
        return xKeySym.equals(that.xKeySym) && macroName.equals(that.macroName);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The keysym hash comes from XKeySym.hashCode, so that class must keep hashCode consistent
        // with its equals for this to hold.
        result = 31 * result + xKeySym.hashCode();
        result = 31 * result + macroName.hashCode();
        return result;
    }
}
