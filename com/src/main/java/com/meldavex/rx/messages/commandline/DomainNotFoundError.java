/*
 * Error value for a domain that could not be found, carrying the domain name as its sole message
 * parameter and comparing instances by it.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The domain could not be found.
 */
public class DomainNotFoundError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_DomainNotFound";

    /**
     * Must not be null, since equals and hashCode dereference it.
     */
    @NotNull private final String domain;

    public DomainNotFoundError(@NotNull final String domain) {
        this.domain = domain;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{domain};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final DomainNotFoundError that = (DomainNotFoundError) o;

        // Reached only when the classes match and the inherited equality holds, so the cast above
        // cannot fail.
        return domain.equals(that.domain);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + domain.hashCode();
        return result;
    }
}
