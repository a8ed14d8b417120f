/*
 * Holds telnet connection settings for XML binding, adding a required port and password to the
 * inherited shell settings. create() returns a ready-made instance with port 23 and connection
 * closing allowed. equals and hashCode extend the superclass results with both fields.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * @exclude
 */
@XmlType(name = "telnet-config")
public class TelnetConfigElement extends ShellConfigElement
{
    @XmlElement(name = "port", required = true)
    @XmlSchemaType(name = "port", namespace = "urn:com:meldavex:rx-types-4.0.0")
    private int port;

    @XmlElement(name = "password", required = true)
    private @NotNull String password;

    public static TelnetConfigElement create()
    {
        TelnetConfigElement config = new TelnetConfigElement();
        config.setNeverCloseConnection(false);
        config.setPort(23);
        config.setPassword("");

        return config;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public @NotNull String getPassword()
    {
        return password;
    }

    public void setPassword(@NotNull String password)
    {
        this.password = password;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TelnetConfigElement that = (TelnetConfigElement) o;

        // Requires a non-null password, since it is compared with equals; the superclass check
        // above has already compared the inherited shell fields.
        return port == that.port && password.equals(that.password);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Folds each field into the superclass hash with the usual multiplier of 31, matching the
        // fields compared in equals.
        result = 31 * result + port;
        result = 31 * result + password.hashCode();
        return result;
    }
}
