package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;

import javax.security.auth.login.LoginContext;

import org.jetbrains.annotations.NotNull;

/**
 * Single entry point for checking credentials. Failure is reported by throwing RXException, and a
 * null context is never returned.
 */
public interface AuthenticationManager {

    /**
     * Authenticate the given credentials.
     *
     * @param userName The username to authenticate with.
     * @param password The password to authenticate with.
     * @throws RXException Thrown if authentication fails.
     * @return The login context of the authenticated user.
     */
    @NotNull LoginContext authenticate(String userName, CharSequence password) throws RXException;

}
