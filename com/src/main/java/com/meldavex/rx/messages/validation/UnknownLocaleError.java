/*
 * Carries an unrecognised locale, kept as a plain string, as an RXError. getResourceKey returns a
 * fixed key, getParameters returns the string in a one-element array, and equals and hashCode
 * combine the superclass result with it.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An error indicating attempted use of an unknown locale.
 *
 */
public class UnknownLocaleError extends RXError {
    @NotNull
    private final String locale;

    private static final String KEY = "ERROR_UnknownLocaleError";

    public UnknownLocaleError(@NotNull String locale) {
        this.locale = locale;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {locale};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UnknownLocaleError that = (UnknownLocaleError) o;

        // Strings are compared exactly, so locales that differ only in case or separator count as
        // different errors.
        return locale.equals(that.locale);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + locale.hashCode();
        return result;
    }
}
