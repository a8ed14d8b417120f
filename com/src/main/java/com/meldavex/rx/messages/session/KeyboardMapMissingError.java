/*
 * Error recording which server lacked which keyboard map, supplying both names as parameters with
 * the fixed key ERROR_KeyboardMapMissing; equals and hashCode compare by those names.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class KeyboardMapMissingError extends RXError {
    @NotNull private static final String KEY = "ERROR_KeyboardMapMissing";

    @NotNull private final String serverName;
    @NotNull private final String keyboardMapName;

    public KeyboardMapMissingError(@NotNull final String serverName, @NotNull final String keyboardMapName) {
        super();
        this.serverName = serverName;
        this.keyboardMapName = keyboardMapName;
    }

    @Override
    protected String getResourceKey() {
        return KeyboardMapMissingError.KEY;
    }

    /**
     * Positions are fixed: serverName first, keyboardMapName second.
     */
    @Override
    protected Object[] getParameters() {
        return new Object[]{serverName, keyboardMapName};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class equality is checked first, then each name; a subclass never matches because
        // getClass must be identical.
        if (!super.equals(o)) return false;

        final KeyboardMapMissingError that = (KeyboardMapMissingError) o;

        if (!serverName.equals(that.serverName)) return false;
        if (!keyboardMapName.equals(that.keyboardMapName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies by 31 and adds a name hash; overflow simply wraps, as int
        // arithmetic does.
        result = 31 * result + serverName.hashCode();
        result = 31 * result + keyboardMapName.hashCode();
        return result;
    }
}
