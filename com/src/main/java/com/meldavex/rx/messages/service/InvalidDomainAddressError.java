/*
 * Reports a domain address that was rejected, keeping the address text as its one parameter.
 * Equality needs the exact same class, equal base state and an equal address string, and hashCode
 * mixes the same values.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A domain address is not valid.
 */
public class InvalidDomainAddressError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_InvalidDomainAddress";

    @NotNull private final String address;

    public InvalidDomainAddressError(@NotNull final String address) {
        this.address = address;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{address};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Without this call, instances with the same address but different inherited state would
        // compare equal.
        if (!super.equals(o)) return false;

        final InvalidDomainAddressError that = (InvalidDomainAddressError) o;

        return address.equals(that.address);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + address.hashCode();
        return result;
    }
}
