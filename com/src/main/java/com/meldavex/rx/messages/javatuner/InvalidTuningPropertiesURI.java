/*
 * Error message that stores a URI string exactly as passed, without parsing it, and returns it as
 * its single parameter with a fixed resource key. Equality first requires RXError's equals, then
 * an exact string match.
 */
package com.meldavex.rx.messages.javatuner;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class InvalidTuningPropertiesURI extends RXError {
    private static final @NotNull String KEY = "ERROR_InvalidTuningPropertiesURI";

    @NotNull private final String uriAddress;

    public InvalidTuningPropertiesURI (final @NotNull String uriAddress) {
        this.uriAddress = uriAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        InvalidTuningPropertiesURI that = (InvalidTuningPropertiesURI) o;

        // The comparison is a plain string comparison, so two spellings of the same URI count as
        // different.
        return uriAddress.equals(that.uriAddress);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The superclass hash is scaled by 31 before the address hash is added, so both parts
        // affect the result.
        result = 31 * result + uriAddress.hashCode();
        return result;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {uriAddress};
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
