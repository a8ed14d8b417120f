/*
 * Reports a configured compression method that is not supported, keeping its name as the only
 * message parameter under a fixed error key; the name and the base state decide equality and
 * hashing.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A configured compression method is not supported.
 */
public class SSHCompressionAlgorithmNotSupportedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHCompressionAlgorithmNotSupported";

    /**
     * Must be non-null because equals and hashCode call methods on it directly without a null
     * check.
     */
    @NotNull private final String algorithm;

    public SSHCompressionAlgorithmNotSupportedError(@NotNull final String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{algorithm};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SSHCompressionAlgorithmNotSupportedError that = (SSHCompressionAlgorithmNotSupportedError) o;

        return algorithm.equals(that.algorithm);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adds the algorithm's hash to 31 times the base hash.
        result = 31 * result + algorithm.hashCode();
        return result;
    }
}
