/*
 * Rlogin connection settings bound to the XML type rlogin-config, adding a required password to
 * the shell settings inherited from ShellConfigElement. create yields a usable instance, and
 * equals and hashCode extend the parent's checks with the password.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = "rlogin-config")
public class RloginConfigElement extends ShellConfigElement {
    public RloginConfigElement() {
    }
    
    /**
     * Clears the never-close-connection setting and sets the password to an empty string, so
     * equals and hashCode, which call methods on password directly, can run on a fresh instance.
     */
    public static RloginConfigElement create() {
        RloginConfigElement config = new RloginConfigElement();
        config.setNeverCloseConnection(false);
        config.setPassword("");
        return config;
    }
    
    @XmlElement(name = "password", required = true)
    @NotNull
    private String password;

    @NotNull
    public String getPassword() {
        return password;
    }

    public void setPassword(@NotNull String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RloginConfigElement that = (RloginConfigElement) o;

        if (!password.equals(that.password)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + password.hashCode();
        return result;
    }
}
