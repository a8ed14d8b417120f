/*
 * Reports a declined XDMCP session for one host, passing the host as the sole parameter under a
 * fixed error key; two errors are equal only when their classes, base state and host all match.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The XDMCP host declined the session.
 */
public class XDMCPHostDeclinedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_XDMCPHostDeclined";

    @NotNull private final String host;

    public XDMCPHostDeclinedError(@NotNull final String host) {
        this.host = host;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{host};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base equality is checked before the host so state held by the superclass also decides
        // the result.
        if (!super.equals(o)) return false;

        final XDMCPHostDeclinedError that = (XDMCPHostDeclinedError) o;

        return host.equals(that.host);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + host.hashCode();
        return result;
    }
}
