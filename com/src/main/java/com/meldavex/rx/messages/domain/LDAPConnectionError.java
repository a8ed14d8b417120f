/*
 * Error for a failed LDAP connection that carries only the server string. The server is set at
 * construction and returned as the single parameter beside the key. equals compares it together
 * with the parent state, and hashCode mixes the same two parts, so equal errors hash alike.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class LDAPConnectionError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_LDAPConnection";

    @NotNull
    private final String server;

    public LDAPConnectionError(@NotNull String server) {
        this.server = server;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] { server };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LDAPConnectionError that = (LDAPConnectionError)o;

        return server.equals(that.server);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + server.hashCode();
        return result;
    }
}
