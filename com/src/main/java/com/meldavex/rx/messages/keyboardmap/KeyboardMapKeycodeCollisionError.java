/*
 * Error message describing one keycode claimed by two keys. The keycode and both key names are
 * stored as given and returned as three parameters in a fixed order. Equality and hashing treat
 * the two keys as ordered, so the same pair in swapped order gives a different error.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class KeyboardMapKeycodeCollisionError extends RXError {
    private static final @NotNull String KEY = "ERROR_KeyboardMapKeycodeCollision";

    private final int keycode;
    @NotNull private final String key1;
    @NotNull private final String key2;

    public KeyboardMapKeycodeCollisionError(final int keycode,
                                            final @NotNull String key1,
                                            final @NotNull String key2) {
        this.keycode = keycode;
        this.key1 = key1;
        this.key2 = key2;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The array is index-based: the keycode sits at index 0 and the two keys follow, so
        // reordering changes what each index holds.
        return new Object[] {keycode, key1, key2};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        KeyboardMapKeycodeCollisionError that = (KeyboardMapKeycodeCollisionError) o;

        // Because key1 is compared only with key1, the collision (38, "a", "b") is not equal to
        // (38, "b", "a").
        return keycode == that.keycode && key1.equals(that.key1) && key2.equals(that.key2);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With superclass hash 1 and keycode 38 this step gives 31*1 + 38 = 69; each key hash is
        // then folded in the same way.
        result = 31 * result + keycode;
        result = 31 * result + key1.hashCode();
        result = 31 * result + key2.hashCode();
        return result;
    }
}
