/*
 * Reports a key algorithm mismatch, carrying one algorithm name. The name is the only parameter
 * and, with base state and exact class, decides equality and hashing.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The key must use the issuer's algorithm.
 */
public class IncorrectEndEntityKeyAlgorithmError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_IncorrectEndEntityKeyAlgorithm";

    @NotNull private final String algorithm;

    public IncorrectEndEntityKeyAlgorithmError(@NotNull final String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // Only one algorithm name is stored; nothing else about the key travels with the error.
        return new Object[]{algorithm};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final IncorrectEndEntityKeyAlgorithmError that = (IncorrectEndEntityKeyAlgorithmError) o;

        // String equality is exact and case-sensitive.
        return algorithm.equals(that.algorithm);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + algorithm.hashCode();
        return result;
    }
}
