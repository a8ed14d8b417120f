/*
 * Names the private key file for which no public key file was found and passes it as the only
 * parameter under a fixed error key; equality and hashing cover the base state and the file
 * string.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * No public key file was found for a private key file.
 */
public class NoPublicKeyFileFoundError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NoPublicKeyFileFound";

    /**
     * Compared with String.equals, so two spellings that differ in any character give unequal
     * errors.
     */
    @NotNull private final String file;

    public NoPublicKeyFileFoundError(@NotNull final String file) {
        this.file = file;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{file};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final NoPublicKeyFileFoundError that = (NoPublicKeyFileFoundError) o;

        return file.equals(that.file);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + file.hashCode();
        return result;
    }
}
