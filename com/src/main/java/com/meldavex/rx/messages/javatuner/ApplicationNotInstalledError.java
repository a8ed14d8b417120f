/*
 * Error message that carries the name of one application and hands it out as its single parameter
 * next to a fixed resource key. Equality and hashing build on RXError's: two instances are equal
 * only when the superclass's equals holds and the stored names are equal.
 */
package com.meldavex.rx.messages.javatuner;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class ApplicationNotInstalledError extends RXError {
    private static final @NotNull String KEY = "ERROR_ApplicationNotInstalled";

    @NotNull private final String applicationName;

    public ApplicationNotInstalledError(final @NotNull String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // This runs before the name check, so any state that RXError itself compares must match as
        // well.
        if (!super.equals(o)) return false;

        ApplicationNotInstalledError that = (ApplicationNotInstalledError) o;

        return applicationName.equals(that.applicationName);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a superclass hash h and a name hash n, the result is 31*h + n, which wraps around
        // on int overflow.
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
