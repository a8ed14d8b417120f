/*
 * Error value naming a SOCKS proxy definition that could not be found; it carries the definition
 * name as its single message parameter and compares instances by that name.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The SOCKS proxy definition could not be found.
 */
public class SocksProxyDefinitionNotFound extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SocksProxyDefinitionNotFound";

    /**
     * Must not be null, since equals and hashCode call methods on it without a check.
     */
    @NotNull private final String name;

    public SocksProxyDefinitionNotFound(@NotNull final String name) {
        this.name = name;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{name};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SocksProxyDefinitionNotFound that = (SocksProxyDefinitionNotFound) o;

        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With an inherited hash of 1 and name "a" (hash 97), the result is 31 + 97 = 128; int
        // overflow simply wraps.
        result = 31 * result + name.hashCode();
        return result;
    }
}
