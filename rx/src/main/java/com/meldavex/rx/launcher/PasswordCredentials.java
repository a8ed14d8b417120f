package com.meldavex.rx.launcher;

import java.util.Arrays;

/**
 * Domain, user and password credentials for launching a console and/or session.
 * The password is held as chars so that it can be cleared after use.
 *
 */
public class PasswordCredentials implements DomainCredentials {

    private final String domain;
    private final String user;
    private final char[] password;

    public PasswordCredentials(String domain, String user, char[] password) {
        this.domain = domain;
        this.user = user;
        this.password = password.clone();
    }

    public String getDomain() {
        return domain;
    }

    public String getUser() {
        return user;
    }

    public char[] getPassword() {
        return password;
    }

    /**
     * Overwrites the password chars.
     */
    public void clear() {
        Arrays.fill(password, '\0');
    }
}
