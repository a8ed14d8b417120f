/*
 * An RXError with a fixed resource key reporting an int keycode and a key string as parameters,
 * both of which join the base state in equality and hashing.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A mapped key uses a reserved keycode.
 */
public class KeyboardMapCannotUseReservedKeycodeError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_KeyboardMapCannotUseReservedKeycode";

    /**
     * Primitive, compared with == and added raw to the hash.
     */
    private final int keycode;
    @NotNull private final String key;

    public KeyboardMapCannotUseReservedKeycodeError(final int keycode, @NotNull final String key) {
        this.keycode = keycode;
        this.key = key;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The keycode is boxed to an Integer at index 0; the key follows at index 1.
        return new Object[]{keycode, key};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final KeyboardMapCannotUseReservedKeycodeError that = (KeyboardMapCannotUseReservedKeycodeError) o;

        return keycode == that.keycode && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + keycode;
        // Base hash 1, keycode 9 and key hash 2 give 31*(31+9)+2 = 1242.
        result = 31 * result + key.hashCode();
        return result;
    }
}
