/*
 * Holds the shell settings that subclasses share, mapped to XML: whether the connection stays open
 * after execution and an optional login sequence. Its equals and hashCode compare by content, so
 * two configurations match when both fields match.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * An RX settings file element used for shell configuration.
 */
@XmlType(name = "shell-config")
public abstract class ShellConfigElement implements Serializable {
    /** Should the connection be kept open after execution concludes? */
    @XmlElement(name = "never-close-connection", required = true)
    private boolean neverCloseConnection;

    /** The definition of how to do the sign-on.  If none, then there is no sign-on. */
    @XmlElement(name = "shell-login", required = false)
    private @Nullable ShellLoginElement shellLogin;

    public boolean isNeverCloseConnection() {
        return neverCloseConnection;
    }

    public void setNeverCloseConnection(final boolean neverCloseConnection) {
        this.neverCloseConnection = neverCloseConnection;
    }

    public @Nullable ShellLoginElement getShellLogin() {
        return shellLogin;
    }

    public void setShellLogin(final @Nullable ShellLoginElement shellLogin) {
        this.shellLogin = shellLogin;
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass rather than instanceof means two different concrete subclasses never
        // compare equal, even with identical field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ShellConfigElement that = (ShellConfigElement) o;

        if (neverCloseConnection != that.neverCloseConnection) {
            return false;
        }
        // Null-safe comparison: two absent logins are equal, but an absent login never equals a
        // present one.
        return !(shellLogin != null ? !shellLogin.equals(that.shellLogin) : that.shellLogin != null);
    }

    public int hashCode() {
        // The fields match the ones equals uses. For example, true with no login gives 1 * 31 + 0
        // = 31.
        int result = (neverCloseConnection ? 1 : 0);
        result = 31 * result + (shellLogin != null ? shellLogin.hashCode() : 0);
        return result;
    }
}
