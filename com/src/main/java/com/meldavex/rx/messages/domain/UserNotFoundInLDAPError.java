/*
 * Error for a user not found on an LDAP server that carries both strings. Unlike the authenticated
 * LDAP connection error, its parameters put the user first and the server second. equals and
 * hashCode cover the parent state and both strings.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class UserNotFoundInLDAPError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_UserNotFoundInLDAP";

    @NotNull
    private final String user, server;

    public UserNotFoundInLDAPError(@NotNull String user, @NotNull String server) {
        this.user = user;
        this.server = server;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The order is user, then server. Swapping them changes which value any reader of this
        // array sees first.
        return new Object[] { user, server };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserNotFoundInLDAPError that = (UserNotFoundInLDAPError)o;

        return user.equals(that.user) && server.equals(that.server);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + user.hashCode();
        result = 31 * result + server.hashCode();
        return result;
    }
}
