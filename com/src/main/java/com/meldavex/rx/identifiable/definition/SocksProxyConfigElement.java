/*
 * Holds one SOCKS proxy definition: protocol version, host, port and an optional user name, each
 * mapped to an XML element of the socks-proxy-config type. The factory methods give every new
 * definition a random id and an empty name before setting the proxy fields. addEntry wraps the
 * definition in a SocksProxyConfigEntry stamped with a modification time and appends it to a
 * settings file's SOCKS proxy list.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = "socks-proxy-config")
public class SocksProxyConfigElement extends DefinitionElement {

    public static final String LOCAL_NAME = "socks-proxy";

    /**
     * Defaults are SOCKS5, an empty host, port 1080 and no user.
     */
    public static SocksProxyConfigElement create() {
        return create(SocksProxyType.SOCKS5, "", 1080, null);
    }

    public static SocksProxyConfigElement create(SocksProxyType socksProxyType, String socksHost, int port, @Nullable String username) {
        SocksProxyConfigElement socksProxy = new SocksProxyConfigElement();
        // Each call draws its own random UUID, so two definitions created with identical fields
        // still carry different ids.
        socksProxy.setId(UUID.randomUUID());
        socksProxy.setName("");
        socksProxy.setProxyType(socksProxyType);
        socksProxy.setHost(socksHost);
        socksProxy.setPort(port);
        socksProxy.setUser(username);
        return socksProxy;
    }

    @XmlElement(name = "protocol-version", required = true)
    private @NotNull SocksProxyType proxyType;
    @XmlElement(name = "socks-host", required = true)
    private @NotNull String host;
    @XmlElement(name = "socks-port", required = true)
    @XmlSchemaType(name = "port", namespace = "urn:com:meldavex:rx-types-4.0.0")
    private int port;
    /**
     * Only user may be absent from the XML; protocol version, host and port are marked required.
     */
    @XmlElement(name = "user")
    private String user;

    public void setHost(@NotNull String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProxyType(@NotNull SocksProxyType proxyType) {
        this.proxyType = proxyType;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public @NotNull String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public @NotNull SocksProxyType getProxyType() {
        return proxyType;
    }

    public String getUser() {
        return user;
    }

    @Override
    public void addEntry(SettingsFile f, long modTime) {
        // The new entry holds this same instance, not a copy, so later edits to this element show
        // through the entry.
        f.getSocksProxyConfs().add(SocksProxyConfigEntry.create(this, modTime));
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SocksProxyConfigElement that = (SocksProxyConfigElement) o;

        // Compares exactly the fields that hashCode folds in, so equal objects hash alike; user is
        // compared null-safely, with null equal only to null.
        return proxyType == that.proxyType && host.equals(that.host)
                && port == that.port && (user != null ? user.equals(that.user) : that.user == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + port;
        result = 31 * result + proxyType.hashCode();
        result = 31 * result + host.hashCode();
        result = 31 * result + (user != null ? user.hashCode() : 0);
        return result;
    }

}
