/*
 * Adds a password property to exec connection settings, stored on the client definition rather
 * than in this object.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.util.SkipPropertyCheck;

/**
 * Connection settings for a rexec connection.
 */
public class RExecConnectionSettings extends ExecConnectionSettings {
    @SkipPropertyCheck
    public static final Property<RExecConnectionSettings, String> PASSWORD =
            Property.get(RExecConnectionSettings.class, String.class, "password");

    public RExecConnectionSettings(ClientDefinition definition) {
        super(definition);
        // Registers the definition's password property name against this class's PASSWORD name
        // through the inherited forwarding method.
        forwardClientDefinitionPropertyChange(ClientDefinition.PASSWORD.getName(), PASSWORD.getName());
    }

    public String getPassword() {
        return definition.getPassword();
    }

    public void setPassword(String value) {
        definition.setPassword(value);
    }
}
