/*
 * Error for an authenticated LDAP connection failure that carries the server and the user. The
 * constructor fixes both strings, and getParameters returns them beside the fixed key. equals and
 * hashCode combine the parent state with both strings.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class AuthenticatedLDAPConnectionError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_AuthenticatedLDAPConnection";

    @NotNull
    private final String server, user;

    public AuthenticatedLDAPConnectionError(@NotNull String server, @NotNull String user) {
        this.server = server;
        this.user = user;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The order is server, then user. Swapping them changes which value any reader of this
        // array sees first.
        return new Object[] { server, user };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AuthenticatedLDAPConnectionError that = (AuthenticatedLDAPConnectionError)o;

        return server.equals(that.server) && user.equals(that.user);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + server.hashCode();
        result = 31 * result + user.hashCode();
        return result;
    }
}
