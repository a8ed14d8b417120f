/*
 * Error message for a keycode that lies outside an allowed range. It stores the keycode, the key
 * name and the range bounds as passed, with no check that the keycode really falls outside them or
 * that min is not above max. All four values are returned as parameters and used for equality.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class KeyboardMapKeycodeOutOfRangeError extends RXError {
    private static final @NotNull String KEY = "ERROR_KeyboardMapKeycodeOutOfRange";

    private final int keycode;
    @NotNull private final String key;
    private final int min;
    private final int max;

    public KeyboardMapKeycodeOutOfRangeError(final int keycode,
                                             final @NotNull String key,
                                             final int min,
                                             final int max) {
        this.keycode = keycode;
        this.key = key;
        this.min = min;
        this.max = max;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // Index order is keycode, key, min, max; changing it changes which value each position
        // carries.
        return new Object[] {keycode, key, min, max};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        KeyboardMapKeycodeOutOfRangeError that = (KeyboardMapKeycodeOutOfRangeError) o;

        // Fields are compared in a different order from the one used in hashCode, which is
        // harmless because both use all four values.
        return keycode == that.keycode && max == that.max && min == that.min
               && key.equals(that.key);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With superclass hash 0, keycode 300, key hash 5, min 8 and max 255, the steps give 300,
        // then 9305, then 288463, then 8942608.
        result = 31 * result + keycode;
        result = 31 * result + key.hashCode();
        result = 31 * result + min;
        result = 31 * result + max;
        return result;
    }
}
