/*
 * An RXError with a fixed resource key that reports a details string as its only parameter and
 * uses it, after the base class, for equality and hashing.
 */
package com.meldavex.rx.messages.javatuner;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The tuning properties could not be saved.
 */
public class TuningSaveError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_TuningSave";

    /**
     * Must be non-null; equals and hashCode dereference it with no Objects guard.
     */
    @NotNull private final String details;

    public TuningSaveError(@NotNull final String details) {
        this.details = details;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{details};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final TuningSaveError that = (TuningSaveError) o;

        return details.equals(that.details);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Base hash 2 and details hash 3 give 65.
        result = 31 * result + details.hashCode();
        return result;
    }
}
