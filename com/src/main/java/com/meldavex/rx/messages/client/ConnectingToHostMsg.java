/*
 * Supplies a fixed message key, with the host as the only parameter, and adds the host to the
 * superclass's equality and hash.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while connecting to a host.
 */
public class ConnectingToHostMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_ConnectingToHost";

    @NotNull private final String host;

    public ConnectingToHostMsg(@NotNull final String host) {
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
        if (!super.equals(o)) return false;

        final ConnectingToHostMsg that = (ConnectingToHostMsg) o;

        // host must be non-null, because it is dereferenced here and in hashCode.
        return host.equals(that.host);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a superclass hash of 2 and a host hash of 5, the result is 31*2+5 = 67.
        result = 31 * result + host.hashCode();
        return result;
    }
}
