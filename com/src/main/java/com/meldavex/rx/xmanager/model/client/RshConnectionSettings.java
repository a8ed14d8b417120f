/*
 * Exec connection settings that add no state of their own.
 */
package com.meldavex.rx.xmanager.model.client;

public class RshConnectionSettings extends ExecConnectionSettings {
    public RshConnectionSettings(ClientDefinition definition) {
        super(definition);
    }
}
