/*
 * Reports a keyboard map whose shortcut keysyms do not fit, and carries one count as its message
 * parameter. The base type gets a fixed resource key plus that count. Two instances are equal only
 * when the base state and the count both match.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The keyboard map holds shortcut keysyms that do not fit.
 */
public class KeyboardMapTooManyShortcutKeysymsError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_KeyboardMapTooManyShortcutKeysyms";

    /**
     * Passed on unchanged, so a zero or negative count reaches the message as it is.
     */
    private final int count;

    public KeyboardMapTooManyShortcutKeysymsError(final int count) {
        this.count = count;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{count};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final KeyboardMapTooManyShortcutKeysymsError that = (KeyboardMapTooManyShortcutKeysymsError) o;

        return count == that.count;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the count into the base hash, so instances that differ only by count usually land
        // in different buckets.
        result = 31 * result + count;
        return result;
    }
}
