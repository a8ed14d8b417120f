/*
 * Error that names a Windows domain rejected as invalid. The domain string is set at construction
 * and returned as the single parameter beside the key. equals compares it together with the parent
 * state, and hashCode mixes the same two parts, so equal errors hash alike.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class InvalidWindowsDomainError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_InvalidWindowsDomain";

    @NotNull
    private final String domain;

    public InvalidWindowsDomainError(@NotNull String domain) {
        this.domain = domain;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] { domain };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        InvalidWindowsDomainError that = (InvalidWindowsDomainError)o;

        return domain.equals(that.domain);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + domain.hashCode();
        return result;
    }
}
