/*
 * Error message that keeps an application name string and exposes it as its only parameter with a
 * fixed resource key. Two instances are equal only when RXError's equals holds and the names
 * match, and hashCode mixes the same two parts.
 */
package com.meldavex.rx.messages.javatuner;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class InvalidApplicationName extends RXError {
    private static final @NotNull String KEY = "ERROR_InvalidApplicationName";

    @NotNull private final String applicationName;

    public InvalidApplicationName(final @NotNull String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        InvalidApplicationName that = (InvalidApplicationName) o;

        // A null name given despite the annotation would throw NullPointerException here and in
        // hashCode.
        return applicationName.equals(that.applicationName);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a superclass hash of 2 and a name hash of 5 give 31*2 + 5 = 67.
        result = 31 * result + applicationName.hashCode();
        return result;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {applicationName};
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
