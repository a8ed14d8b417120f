/*
 * Shell connection settings that add a telnet port. Unlike the inherited settings, the port is
 * held in this object rather than in the client definition.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

public class TelnetConnectionSettings extends ShellConnectionSettings {

    public static final Property<TelnetConnectionSettings, Integer> PORT = Property.get(TelnetConnectionSettings.class, Integer.class, "port");

    private int port;

    public TelnetConnectionSettings(ClientDefinition definition) {
        this(definition, null);
    }

    /**
     * When settings is null the port stays 0. Otherwise only the port is copied, and everything
     * else comes from definition.
     */
    public TelnetConnectionSettings(ClientDefinition definition, @Nullable TelnetConnectionSettings settings) {
        super(definition);
        if (settings != null) {
            this.port = settings.port;
        }
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(int port) {
        if (this.port != port) {
            int temp = this.port;
            this.port = port;
            firePropertyChange(PORT, temp, this.port);
        }
    }
}
