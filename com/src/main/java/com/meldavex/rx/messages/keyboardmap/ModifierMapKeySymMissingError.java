/*
 * Reports that a keysym listed under a modifier in the modifier map is absent from the keyboard
 * map. It holds the modifier type and the keysym and hands both to the base type as strings.
 * Comparison and hashing use both fields together with the base state.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xmanager.model.keyboard.ModifierType;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import org.jetbrains.annotations.NotNull;

/**
 * A modifier map keysym is not in the keyboard map.
 */
public class ModifierMapKeySymMissingError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ModifierMapKeySymMissing";

    @NotNull private final ModifierType modifierType;
    @NotNull private final XKeySym xKeySym;

    public ModifierMapKeySymMissingError(@NotNull final ModifierType modifierType, @NotNull final XKeySym xKeySym) {
        this.modifierType = modifierType;
        this.xKeySym = xKeySym;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // Passes string forms rather than the objects, so the parameters show whatever toString
        // yields for each, with the modifier first.
        return new Object[]{modifierType.toString(), xKeySym.toString()};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ModifierMapKeySymMissingError that = (ModifierMapKeySymMissingError) o;

        // Both fields are annotated non-null and are compared directly, with no null guards.
        return modifierType.equals(that.modifierType) && xKeySym.equals(that.xKeySym);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + modifierType.hashCode();
        // The hash is 31 * (31 * base + modifier hash) + keysym hash, which matches equals because
        // it uses the same two fields.
        result = 31 * result + xKeySym.hashCode();
        return result;
    }
}
