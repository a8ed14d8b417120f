/*
 * Pairs a file name with the RXError produced while reading it, returning both as parameters.
 * Equality and hashing delegate to the nested error's own equals and hashCode, so comparison
 * recurses through wrapped errors.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A service configuration file could not be read; wraps the reader's error.
 */
public class InvalidServiceConfigFileError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_InvalidServiceConfigFile";

    @NotNull private final String file;
    @NotNull private final RXError error;

    public InvalidServiceConfigFileError(@NotNull final String file, @NotNull final RXError error) {
        this.file = file;
        this.error = error;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The nested error is passed as an object, not converted to text here.
        return new Object[]{file, error};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final InvalidServiceConfigFileError that = (InvalidServiceConfigFileError) o;

        return file.equals(that.file) && error.equals(that.error);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + file.hashCode();
        // Example: base 1, file hash 2, error hash 3 gives 31 * (31 * 1 + 2) + 3 = 1026.
        result = 31 * result + error.hashCode();
        return result;
    }
}
