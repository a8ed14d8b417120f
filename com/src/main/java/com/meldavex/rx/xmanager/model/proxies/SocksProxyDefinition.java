/*
 * Describes one SOCKS proxy by host, port, user and type, and keeps its display name in step with
 * them. Every setter fires a change event only when the value differs. A single listener
 * registered in the constructor reacts to any of the four events by rebuilding the name with
 * generateName and passing it to setName. Because the name starts empty and is rebuilt only on
 * changes, it stays empty until one of the four properties is first set.
 */
package com.meldavex.rx.xmanager.model.proxies;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.SocksProxyType;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * The socks proxy definition.
 */
public class SocksProxyDefinition extends AbstractIdentifiableModel {

    public final static Property<SocksProxyDefinition, String> SOCKS_HOST = Property.get(SocksProxyDefinition.class, String.class, "socksHost");
    public final static Property<SocksProxyDefinition, Integer> SOCKS_PORT = Property.get(SocksProxyDefinition.class, Integer.class, "socksPort");
    public final static Property<SocksProxyDefinition, String> SOCKS_USER = Property.get(SocksProxyDefinition.class, String.class, "socksUser");
    public final static Property<SocksProxyDefinition, SocksProxyType> SOCKS_TYPE =
            Property.get(SocksProxyDefinition.class, SocksProxyType.class, "socksType");
    /**
     * 0xFFFF is 65535, the largest value a 16-bit port number can hold.
     */
    public final static int MAX_SOCKS_PORT = 0xFFFF;

    private String socksHost;
    /**
     * Unlike the other fields, the port is a boxed Integer. setSocksPort therefore compares with
     * equals rather than != and can store null.
     */
    private Integer socksPort;
    private String socksUser;
    private SocksProxyType socksType;


    public SocksProxyDefinition(final UUID id) {
        super(id, "");
        addNameChangeListeners();
    }

    /**
     * Builds "host:port user (type)", e.g. host "proxy", port 1080, user "bob" gives "proxy:1080
     * bob (T)" for type T. The user part is left out when it is null, and a null host, port or type
     * prints as "null".
     */
    private String generateName() {
        StringBuilder sb = new StringBuilder(String.valueOf(socksHost));
        sb.append(':');
        sb.append(socksPort).append(' ');
        if (socksUser != null) {
            sb.append(socksUser).append(' ');
        }
        sb.append('(').append(socksType).append(')');
        return sb.toString();
    }

    public final SocksProxyType getSocksType() {
        return socksType;
    }

    public final void setSocksType(SocksProxyType socksType) {
        // The type is compared by reference with != rather than with equals, unlike the host, port
        // and user setters.
        if (this.socksType!=socksType) {
            final SocksProxyType temp = this.socksType;
            this.socksType = socksType;
            firePropertyChange(SocksProxyDefinition.SOCKS_TYPE, temp, this.socksType);
        }
    }

    public final String getSocksHost() {
        return socksHost;
    }

    public final void setSocksHost(String socksHost) {
        if (!equals(this.socksHost, socksHost)) {
            final String temp = this.socksHost;
            this.socksHost = socksHost;
            firePropertyChange(SocksProxyDefinition.SOCKS_HOST, temp, this.socksHost);
        }
    }

    public final Integer getSocksPort() {
        return socksPort;
    }

    public final void setSocksPort(final Integer socksPort) {
        if (!equals(this.socksPort, socksPort)) {
            final Integer temp = this.socksPort;
            this.socksPort = socksPort;
            firePropertyChange(SocksProxyDefinition.SOCKS_PORT, temp, this.socksPort);
        }
    }

    public final String getSocksUser() {
        return socksUser;
    }

    public final void setSocksUser(String socksUser) {
        if (!equals(this.socksUser, socksUser)) {
            final String temp = this.socksUser;
            this.socksUser = socksUser;
            firePropertyChange(SocksProxyDefinition.SOCKS_USER, temp, this.socksUser);
        }
    }

    /**
     * One listener instance serves all four properties, so any single change leads to a full
     * rebuild of the name rather than a partial edit.
     */
    private void addNameChangeListeners() {
        final PropertyChangeListener l = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // For example, setting only the host to "proxy" on a new definition yields the
                // name "proxy:null (null)", because port and type are still null and the user part
                // is skipped.
                setName(SocksProxyDefinition.this.generateName());
            }
        };
        addPropertyChangeListener(SocksProxyDefinition.SOCKS_HOST.getName(), l);
        addPropertyChangeListener(SocksProxyDefinition.SOCKS_PORT.getName(), l);
        addPropertyChangeListener(SocksProxyDefinition.SOCKS_USER.getName(), l);
        addPropertyChangeListener(SocksProxyDefinition.SOCKS_TYPE.getName(), l);
    }

}
